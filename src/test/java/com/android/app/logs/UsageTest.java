package com.android.app.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.AppHarness;
import com.android.app.db.dao.DataStatisticsDao;
import com.android.app.manager.MessageManager;
import com.android.app.service.UploadLogService;
import com.android.app.ui.activity.HomeActivity;
import com.android.custom.MainApp;
import com.android.framework.util.IntentUtil;
import com.android.logger.activeandroid.query.Select;
import com.android.logger.db.TrackerContent;
import com.android.logger.tracker.TrackerUploadService;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** 使用记录、统计上报与推送：登录后再次启动应用，启动时开出的上报服务把本地记录交给替代服务器 */
@RunWith(RobolectricTestRunner.class)
public class UsageTest extends AppHarness {

	private JSONObject stub(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private JSONArray received(String kind) throws Exception {
		return stub("/stub/received?kind=" + kind).getJSONArray("data");
	}

	/** Logs in (the guide's button is the first click), then starts the app again; returns the started upload service of the given class. */
	private <T extends Service> ServiceController<T> loginAndRestart(Class<T> type) throws Exception {
		Robolectric.buildActivity(HomeActivity.class, loginAs("13800000002", "pass1002")).setup().pause();
		MainApp.getApp().exitApp();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { // the first start's, made before login
		}
		launch();
		Intent started;
		while (!(started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(type.getName())) {
		}
		return Robolectric.buildService(type, started).create();
	}

	private static void run(ServiceController<?> service) throws Exception {
		service.startCommand(0, 1);
		idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void pagesAndClicksAreUploadedGzippedAndThenDeleted() throws Exception {
		ServiceController<TrackerUploadService> upload = loginAndRestart(TrackerUploadService.class);
		idleUntil(() -> new Select().from(TrackerContent.class).execute().size() >= 2);
		run(upload);
		String rows = received("APP_LOG").toJSONString();
		assertTrue(rows, rows.contains("DemonstrateActivity$android.widget.Button$enter_btn"));
		assertTrue(rows, rows.contains("\\\"pageName\\\":\\\"com.android.app.ui.activity.HomeActivity"));
		assertTrue(new Select().from(TrackerContent.class).execute().isEmpty());
	}

	@Test
	public void statisticsBatchActiveReportAndLoginPoints() throws Exception {
		ServiceController<UploadLogService> upload = loginAndRestart(UploadLogService.class);
		run(upload);
		JSONObject batch = received("api_0035").getJSONObject(0);
		assertEquals("u-1002", batch.getJSONArray("appDataList").getJSONObject(0).getString("userId"));
		assertTrue(batch.toJSONString(), batch.getJSONArray("eventDataList").toJSONString().contains("\"eventCode\":\"login\""));
		assertTrue(new DataStatisticsDao().getEventList().isEmpty());
		idleUntil(() -> received("integral").size() == 1 && received("active-collect").size() == 1);
		assertEquals("1001", received("integral").getJSONObject(0).getString("orgId"));
	}

	@Test
	public void failedStatisticsUploadKeepsTheRows() throws Exception {
		ServiceController<UploadLogService> upload = loginAndRestart(UploadLogService.class);
		server.stop();
		run(upload);
		assertFalse(new DataStatisticsDao().getEventList().isEmpty());
	}

	@Test
	public void failedTrackerUploadKeepsTheRows() throws Exception {
		ServiceController<TrackerUploadService> upload = loginAndRestart(TrackerUploadService.class);
		idleUntil(() -> new Select().from(TrackerContent.class).execute().size() >= 2);
		server.stop();
		run(upload);
		assertFalse(new Select().from(TrackerContent.class).execute().isEmpty());
	}

	/** A push to the alias; with an alert (content) the push SDK shows it itself, without it the app decides (a custom message). */
	private JSONObject push(String alias, String content, String extras) throws Exception {
		return stub("/stub/push/send?alias=" + alias + "&title=t&content=" + URLEncoder.encode(content, "UTF-8") + "&extras=" + URLEncoder.encode(extras, "UTF-8"));
	}

	@Test
	public void reminderPushIsNotifiedAndOpensTheRemindTab() throws Exception {
		open(HomeActivity.class, loginAs("13800000002", "pass1002"));
		idleUntil(() -> push("u_1002", "", "{\"type\":\"ALERT\",\"note\":\"3点开会\"}").getBooleanValue("registered"));
		push("u_1003", "", "{\"type\":\"ALERT\",\"note\":\"not mine\"}");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> shadowOf(nm).getAllNotifications().size() > 0);
		Thread.sleep(2000); // two polls more: the other user's push must not come
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("3点开会", shadowOf(n).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageManager.REMINDTACTION, tap.getAction());
		HomeActivity home = open(HomeActivity.class, tap);
		assertEquals(R.id.rb_remind, ((RadioGroup) home.findViewById(R.id.rb_remind).getParent()).getCheckedRadioButtonId());
	}

	@Test
	public void tappingTheSdksNotificationOfALinkOpensHomeAndThePage() throws Exception {
		open(HomeActivity.class, loginAs("13800000002", "pass1002"));
		idleUntil(() -> push("u_1002", "", "{}").getBooleanValue("registered"));
		push("u_1002", "新公告", "{\"type\":\"MESSAGE\",\"messageType\":\"link\",\"is_toUrl\":\"0\",\"url\":\"" + base + "/stub/news/page?itemId=1\"}");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> shadowOf(nm).getAllNotifications().size() > 0);
		assertEquals("新公告", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		HomeActivity home = open(HomeActivity.class, nextStarted());
		assertEquals(R.id.rb_workbench, ((RadioGroup) home.findViewById(R.id.rb_remind).getParent()).getCheckedRadioButtonId());
		String page = String.valueOf(IntentUtil.getData(nextStarted()));
		assertTrue(page, page.contains(URLEncoder.encode(base + "/stub/news/page?itemId=1", "UTF-8")));
	}
}
