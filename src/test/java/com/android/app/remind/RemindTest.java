package com.android.app.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.AppHarness;
import com.android.app.home.HomeTest;
import com.android.app.service.AlertService;
import com.android.app.service.PlayAlertMusic;
import com.android.app.ui.activity.AlertDlg;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.RemindDetail;
import com.android.app.ui.activity.SendRemindActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.custom.util.TimeUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * 提醒：发送、列表（筛选、翻页）、详情、到点提醒与确认、撤回与隐藏，经替代服务器
 */
@RunWith(RobolectricTestRunner.class)
public class RemindTest extends AppHarness {

	private ActivityController<HomeActivity> home;

	/** What another member's client does on the server: logs in and posts form fields to an api. */
	private JSONObject api(String mobile, String path, String form) throws Exception {
		String token = post("/api/api_0002", "loginId=" + mobile + "&password=pass100" + mobile.charAt(10), null)
				.getString("token");
		return post("/api/" + path, form, token);
	}

	private JSONObject post(String path, String form, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		if (token != null) {
			c.setRequestProperty("ACCESSTOKEN", token);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		JSONObject o = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		o.put("token", c.getHeaderField("ACCESSTOKEN"));
		return o;
	}

	private String send(String from, String to, String title, long dateAlert) throws Exception {
		return api(from, "api_0039", "receivers=[\"" + to + "\"]&title=" + title + "&content=c&dateAlert=" + dateAlert)
				.getString("alertId");
	}

	/** Logs in and opens the reminder tab; returns its list once the server's first page is shown. */
	private ListView remindTab(String mobile, int rows) throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class, loginAs(mobile, "pass100" + mobile.charAt(10))).setup();
		Robolectric.buildService(AlertService.class, started(AlertService.class)).create(); // as the system does
		home.get().findViewById(R.id.rb_remind).performClick();
		idleUntil(() -> home.get().findViewById(R.id.remind_list) != null);
		ListView list = (ListView) home.get().findViewById(R.id.remind_list);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.remind_content_title)).getText().toString();
	}

	/** The intent of the service of that class the app asked to start (the others are skipped). */
	private static Intent started(Class<?> service) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !i.getComponent().getClassName().equals(service.getName())) {
		}
		assertTrue(service.getName(), i != null);
		return i;
	}

	private static JSONObject listed(JSONObject reply, String alertId) {
		for (Object a : reply.getJSONArray("alerts")) {
			if (alertId.equals(((JSONObject) a).getString("alertId"))) {
				return (JSONObject) a;
			}
		}
		return null;
	}

	@Test
	public void sentReminderReachesItsReceiverAtThePickedTime() throws Exception {
		remindTab("13800000001", 2);
		home.get().findViewById(R.id.add_remind).performClick();
		SendRemindActivity send = open(SendRemindActivity.class, nextStarted());
		// 选人页（CreateGroupChatActivity，from=fromRemind）交回的接收人
		SendRemindActivity.setRemindList(Collections.singletonList(Map.of("memberId", "m1003", "name", "m1003")));
		((EditText) send.findViewById(R.id.theme_input)).setText("交周报");
		((EditText) send.findViewById(R.id.remind_input)).setText("周五前交");
		send.findViewById(R.id.remind_time_input).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout pickers = (LinearLayout) shadowOf(picker).getView();
		((DatePicker) pickers.getChildAt(0)).updateDate(2031, 0, 17);
		((TimePicker) pickers.getChildAt(1)).setHour(9);
		((TimePicker) pickers.getChildAt(1)).setMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2031-01-17 09:30", ((EditText) send.findViewById(R.id.remind_time_input)).getText().toString());
		send.findViewById(R.id.txt_send).performClick();
		idleUntil(send::isFinishing);

		JSONObject got = (JSONObject) api("13800000003", "api_0040", "type=R").getJSONArray("alerts").get(0);
		assertEquals("交周报", got.getString("title"));
		assertEquals("m1001", got.getString("senderId"));
		assertEquals(TimeUtil.getCalendarByInintData("2031-01-17 09:30").getTimeInMillis(), got.getLongValue("dateAlert"));
	}

	@Test
	public void listPagesByLastAlertAndFiltersByType() throws Exception {
		long later = System.currentTimeMillis() + 3600_000;
		for (int i = 1; i <= 22; i++) {
			send("13800000002", "m1001", "r" + i, later);
		}
		ListView list = remindTab("13800000001", 20); // 22 + 2 seeded, newest first, 20 a page
		assertEquals("r22", title(list, 0));
		list.setSelection(19);
		list.layout(0, 0, 480, 800);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> list.getAdapter().getCount() == 24);
		assertEquals("周会", title(list, 23));

		home.get().findViewById(R.id.select_remind).performClick();
		home.get().findViewById(R.id.my_receive).requestFocus(); // a tap focuses the option
		idleUntil(() -> list.getAdapter().getCount() == 23); // every loaded page was kept
		home.get().findViewById(R.id.my_send).requestFocus();
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("周会", title(list, 0));
		send("13800000001", "m1004", "新的", later); // sent elsewhere; the server's S list has it
		home.pause().resume();
		idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("新的", title(list, 0));
	}

	@Test
	public void anEmptyListThatStopsScrollingAsksForNoMore() throws Exception {
		ListView list = remindTab("13800000005", 1); // m1005 receives 周会 and has sent nothing
		home.get().findViewById(R.id.select_remind).performClick();
		home.get().findViewById(R.id.my_send).requestFocus();
		idleUntil(() -> list.getAdapter().getCount() == 0);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		home.get().findViewById(R.id.my_receive).requestFocus();
		idleUntil(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void detailShowsWhoHasNotReceivedOrConfirmed() throws Exception {
		ListView list = remindTab("13800000001", 2);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 周会, sent to four
		RemindDetail detail = open(RemindDetail.class, nextStarted());
		ListView groups = (ListView) detail.findViewById(R.id.remind_detail_list);
		String[] titles = new String[3];
		idleUntil(() -> { // the stored detail is shown first (empty here), then the server's
			for (int i = 0; groups.getAdapter() != null && groups.getAdapter().getCount() == 3 && i < 3; i++) {
				titles[i] = ((TextView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.detail_name)).getText().toString();
			}
			return titles[2] != null && !titles[2].contains("0");
		});
		assertTrue(titles[0], titles[0].contains("2")); // m1004, m1005
		assertTrue(titles[1], titles[1].contains("3"));
		assertTrue(titles[2], titles[2].contains("1")); // m1002
	}

	@Test
	public void webAppOpensTheDetailPageWhichLoadsItsMembers() throws Exception {
		HomeActivity start = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		HomeTest.shownPageCalls(start, "umsapp://view/webview?url=" + base + "/stub/page/notice&title=公告"); // the workbench's 公告
		MyWebViewActivity app = open(MyWebViewActivity.class, nextStarted());
		pageCalls(app, "umsapp://view/remind-detail?alertId=1", null);
		MyWebViewActivity page = open(MyWebViewActivity.class, nextStarted());
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("file:///android_asset/theme/html/remind-detail.html", shadowOf(web).getLastLoadedUrl());
		page.getAssets().open("theme/html/remind-detail.html").close();
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // loaded: the app asks for alert 1
		idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).matches("(?s).*onUmsappData\\(\"umsapp://data/load\".*刘芳.*陈强.*李娜.*"));
	}

	@Test
	public void alertRingsAtItsTimeAndIsConfirmedPassedOnesDoNot() throws Exception {
		long dateAlert = System.currentTimeMillis() + 3600_000;
		String alertId = send("13800000002", "m1001", "评审", dateAlert);
		ListView list = remindTab("13800000001", 3);
		// the due one counts who has not confirmed; the passed one (代码评审) is greyed, without counts
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.remind_persons).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.remind_persons).getVisibility());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> rings = new ArrayList<>();
		idleUntil(() -> {
			rings.clear();
			for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
				if (a.operation != null && shadowOf(a.operation).getSavedIntent().toString().contains(AlertDlg.class.getName())) {
					rings.add(a);
				}
			}
			return rings.size() == 1; // the two seeded ones are past
		});
		ShadowAlarmManager.ScheduledAlarm alarm = rings.get(0);
		assertEquals(dateAlert, alarm.triggerAtTime);

		alarms.fireAlarm(alarm);
		Intent ring = nextStarted();
		Robolectric.buildActivity(AlertDlg.class, ring).setup();
		started(PlayAlertMusic.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("评审", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(PlayAlertMusic.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		idleUntil(() -> listed(api("13800000002", "api_0040", "type=S"), alertId).getIntValue("countConfirmed") == 1);
	}

	@Test
	public void revokedAndHiddenReminders() throws Exception {
		long later = System.currentTimeMillis() + 3600_000;
		String mine = send("13800000001", "m1002", "撤回我", later);
		send("13800000002", "m1001", "隐藏我", later);
		ListView list = remindTab("13800000001", 4);
		// 滑开 撤回我 (the newest is 隐藏我) and tap 撤回; the adapter shows that button to the sender once the
		// contacts are downloaded (it knows the user's own reminders by the contact name)
		list.getAdapter().getView(1, null, list).findViewById(R.id.holder_revoke).performClick();
		idleUntil(() -> "1".equals(listed(api("13800000002", "api_0040", "type=R"), mine).getString("revoked")));
		String revoked = home.get().getString(R.string.is_revoked);
		idleUntil(() -> {
			View row = list.getAdapter().getView(1, null, list);
			return row.findViewById(R.id.is_revoked).getVisibility() == View.VISIBLE
					|| revoked.equals(((TextView) row.findViewById(R.id.remind_content_text)).getText().toString());
		});

		list.getAdapter().getView(0, null, list).findViewById(R.id.holder_hide).performClick();
		assertEquals(3, list.getAdapter().getCount());
		idleUntil(() -> api("13800000001", "api_0040", "type=A").getJSONArray("alerts").size() == 3);
		assertEquals("隐藏我", ((JSONObject) api("13800000002", "api_0040", "type=S").getJSONArray("alerts").get(0)).getString("title"));
	}
}
