package com.android.app.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.AppHarness;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.meeting.activity.JoinMeetingActivity;
import com.android.meeting.fragment.MeetingFragment;
import com.jalravel.umsapp.aphone.appid213.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps of the meeting jobs: the meeting tab from the home page, its rows, pickers and the join screen. */
public abstract class MeetingCase extends AppHarness {

	HomeActivity home;
	MeetingFragment tab;

	/** A meeting of 星河科技 on the server, starting minutes from now and lasting the given minutes. */
	JSONObject meeting(String cid, String name, int startIn, int minutes, String password) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long start = System.currentTimeMillis() + startIn * 60000L;
		JSONObject m = new JSONObject();
		m.fluentPut("cid", cid).fluentPut("accountCode", "acc1001").fluentPut("name", name).fluentPut("memberId", "m1002")
				.fluentPut("startTime", f.format(start)).fluentPut("stopTime", f.format(start + minutes * 60000L))
				.fluentPut("mainPassword", "").fluentPut("normalPassword", password).fluentPut("participants", new JSONArray());
		meetings().add(m);
		return m;
	}

	JSONArray meetings() {
		return server.seed.getJSONObject("meeting").getJSONArray("meetings");
	}

	/** Logged in as 王明, the home page on screen calls the app through its bridge. */
	void homePageCalls(String event) throws Exception {
		home = home != null ? home : open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			View page = f.isHidden() || f.getView() == null ? null : f.getView().findViewById(com.jalravel.umsapp.aphone.appid98.R.id.webview);
			if (page != null) {
				((MyBaseActivity.JsBridge) shadowOf((WebView) page).getJavascriptInterface(MyBaseActivity.JS_BRIDGE_NAME)).request(event, null);
				return;
			}
		}
	}

	/** The home page opens the meeting tab; its organisations, meeting login and list load. */
	RecyclerView meetingTab() throws Exception {
		homePageCalls("umsapp://view/vedio-meeting");
		idleUntil(() -> (tab = shown(home)) != null);
		return loaded(tab, 1);
	}

	static MeetingFragment shown(MyBaseActivity screen) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof MeetingFragment && !f.isHidden() && f.getView() != null) {
				return (MeetingFragment) f;
			}
		}
		return null;
	}

	static RecyclerView loaded(MeetingFragment tab, int atLeast) throws Exception {
		RecyclerView list = tab.getView().findViewById(R.id.refreshLayout);
		idleUntil(() -> list.getAdapter().getItemCount() >= atLeast);
		return list;
	}

	/** The rows on screen (a tall screen: every row is bound). */
	static List<View> rows(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 40000);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(list.getChildAt(i));
		}
		return out;
	}

	static View row(RecyclerView list, String name) {
		for (View row : rows(list)) {
			if (row.findViewById(R.id.tv_meeting_Name) != null && name.equals(text(row, R.id.tv_meeting_Name))) {
				return row;
			}
		}
		return null;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void tap(View row, int id) {
		row.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Picks the given rows in the picker dialog now showing and confirms. */
	static void pick(int... values) {
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		List<NumberPicker> pickers = all(dialog.getWindow().getDecorView(), NumberPicker.class);
		for (int i = 0; i < values.length; i++) {
			pickers.get(i).setValue(values[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static <T extends View> List<T> all(View v, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
	}

	/** From the meeting tab's join button: the meeting number and password go in and the join is tapped. */
	JoinMeetingActivity joinScreen(String cid, String password) throws Exception {
		tab.getView().findViewById(R.id.addMeeting).performClick();
		JoinMeetingActivity join = open(JoinMeetingActivity.class, nextStarted());
		grantPermissions();
		((TextView) join.findViewById(R.id.editMeetingCode)).setText(cid);
		((TextView) join.findViewById(R.id.meetingPassword)).setText(password);
		Thread.sleep(1100); // KhbManager takes one join a second
		join.findViewById(R.id.joinMeeting).performClick();
		return join;
	}
}
