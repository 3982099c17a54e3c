package com.android.app.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.AppHarness;
import com.android.app.home.HomeTest;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.meeting.activity.JoinMeetingActivity;
import com.android.meeting.activity.MeetingMainActivity;
import com.android.meeting.fragment.MeetingFragment;
import com.fenronix.khbuilib.engine.KHBConfConfig;
import com.fenronix.khbuilib.ui.KHBActivity;
import com.jalravel.umsapp.aphone.appid213.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.junit.After;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps of the meeting jobs: the meeting screen from the workbench page, its rows, pickers and the join screen. */
public abstract class MeetingCase extends AppHarness {

	HomeActivity home;
	MeetingMainActivity meetings;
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

	/** Logged in as 王明, the workbench page's 视频会议 opens the meeting screen; its organisations, meeting login and list load. */
	RecyclerView meetingTab() throws Exception {
		home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		WebView page = HomeTest.webViewOf(HomeTest.shown(home));
		String head = "onUmsappData(\"umsapp://data/workbench\",";
		idleUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).matches("(?s).*" + Pattern.quote(head) + ".*bizGroups.*"));
		String js = shadowOf(page).getLastEvaluatedJavascript();
		JSONObject apps = JSON.parseObject(js.substring(js.indexOf(head) + head.length(), js.length() - 1));
		for (Object group : apps.getJSONArray("bizGroups")) {
			for (Object app : ((JSONObject) group).getJSONArray("businesses")) {
				if ("视频会议".equals(((JSONObject) app).getString("name"))) { // what workbench.html calls on a tap
					((MyBaseActivity.JsBridge) shadowOf(page).getJavascriptInterface(MyBaseActivity.JS_BRIDGE_NAME)).request("umsapp://view/webview?url="
							+ URLEncoder.encode(((JSONObject) app).getString("url"), "UTF-8") + "&title=" + URLEncoder.encode("视频会议", "UTF-8"), null);
				}
			}
		}
		meetings = open(MeetingMainActivity.class, nextStarted());
		idleUntil(() -> (tab = shown(meetings)) != null);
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
	boolean loudspeaker = true;
	boolean mic = true;

	JoinMeetingActivity joinScreen(String cid, String password) throws Exception {
		tab.getView().findViewById(R.id.addMeeting).performClick();
		JoinMeetingActivity join = open(JoinMeetingActivity.class, nextStarted());
		grantPermissions();
		((TextView) join.findViewById(R.id.editMeetingCode)).setText(cid);
		((TextView) join.findViewById(R.id.meetingPassword)).setText(password);
		((android.widget.CompoundButton) join.findViewById(R.id.sb_loudspeaker)).setChecked(loudspeaker);
		((android.widget.CompoundButton) join.findViewById(R.id.sb_mic)).setChecked(mic);
		Thread.sleep(1100); // KhbManager takes one join a second
		join.findViewById(R.id.joinMeeting).performClick();
		return join;
	}

	ActivityController<KHBActivity> controller;
	KHBActivity room;
	String signalling;
	final List<Peer> peers = new ArrayList<Peer>();

	/** Another participant: a plain socket.io client in the room; what the server sends it is kept. */
	class Peer {
		final Socket socket;
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());

		Peer(String roomId, String peerId) throws Exception {
			IO.Options options = new IO.Options();
			options.transports = new String[] { "websocket" };
			options.forceNew = true;
			socket = IO.socket(signalling + "/?peerId=" + peerId + "&roomId=" + roomId, options);
			for (String event : new String[] { "notification", "pub-msg", "peer-data-changed", "producer-data-changed", "del-msg", "cl-closed", "server-history" }) {
				socket.on(event, args -> got.add(event + " " + args[0]));
			}
			socket.on("request", args -> {
				got.add("request " + args[0]);
				((Ack) args[args.length - 1]).call("{\"ok\":true}");
			});
			socket.connect();
			peers.add(this);
		}

		/** A request of the media room, answered by the server's acknowledgement. */
		org.json.JSONObject request(String method, org.json.JSONObject data) throws Exception {
			org.json.JSONObject[] answer = new org.json.JSONObject[1];
			CountDownLatch done = new CountDownLatch(1);
			socket.emit("request", new org.json.JSONObject().put("method", method).put("target", "room").put("data", data), (Ack) args -> {
				answer[0] = (org.json.JSONObject) args[0];
				done.countDown();
			});
			done.await(5, TimeUnit.SECONDS);
			return answer[0];
		}

		Peer join(String name) throws Exception {
			return join(name, false);
		}

		/** Joins; the meeting's creator (owner) is made host by the server. */
		Peer join(String name, boolean owner) throws Exception {
			request("join", new org.json.JSONObject().put("rtpCapabilities", new org.json.JSONObject()).put("appData", new org.json.JSONObject()
					.put("displayName", name).put("device", "web").put("host", "").put("share", "").put("isOwner", owner)));
			return this;
		}

		boolean got(String... parts) {
			synchronized (got) {
				for (String event : got) {
					boolean all = true;
					for (String part : parts) {
						all &= event.contains(part);
					}
					if (all) {
						return true;
					}
				}
			}
			return false;
		}
	}

	@After
	public void closePeers() {
		for (Peer p : peers) {
			p.socket.close();
		}
		if (controller != null && !controller.get().isDestroyed()) { // the room's state (ConfRoom, the bus) goes with it
			controller.pause().stop().destroy();
		}
	}

	/** 王明 joins 项目启动会 (800100004) by its number and password and is in the room. */
	KHBActivity enterRoom() throws Exception {
		return enterRoom("m1002");
	}

	/** The same, the meeting created by the given member (who hosts the room; the host password is 2468). */
	KHBActivity enterRoom(String creator) throws Exception {
		meeting("800100004", "项目启动会", -5, 60, "1357").fluentPut("memberId", creator).fluentPut("mainPassword", "2468");
		meetingTab();
		joinScreen("800100004", "1357");
		Intent next = nextStarted();
		signalling = ((KHBConfConfig) next.getParcelableExtra("KHB_CONF_CONFIG")).getServer();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		controller = Robolectric.buildActivity(KHBActivity.class, next).setup();
		room = controller.get();
		idleUntil(() -> ShadowToast.showedToast("已加入会议 800100004"));
		return room;
	}

	/** Taps the shown view with this text (a menu item, a dialog button). */
	static boolean tapText(View root, String text) {
		for (TextView v : all(root, TextView.class)) {
			if (text.equals(v.getText().toString()) && v.isShown()) {
				v.performClick();
				ShadowLooper.idleMainLooper();
				return true;
			}
		}
		return false;
	}

	/** Whether a text shows under root (lists laid out first). */
	static boolean shows(View root, String text) {
		for (RecyclerView list : all(root, RecyclerView.class)) {
			rows(list);
		}
		return all(root, TextView.class).stream().anyMatch(t -> t.getText().toString().contains(text));
	}
}
