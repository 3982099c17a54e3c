package com.android.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.AppHarness;
import com.android.app.manager.MessageManager;
import com.android.app.service.XmppConnectService;
import com.android.app.db.MyDataBase;
import com.android.app.ui.activity.AtMemberActivity;
import com.android.app.ui.activity.BizMessageActivity;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.fragment.dialog.ChangeAvastarDialog;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.framework.ui.view.pulltorefresh.PullToRefreshListView;
import com.android.framework.util.IntentUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * 会话：消息页签的会话列表与扫码、会话聊天（文字、表情、文件、图片、语音播放）、@成员、实时送达（XMPP）、
 * 业务消息；规则：按 messageId 去重、按服务器顺序、文件大小文字、发送失败标为未发送
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppHarness {

	/** What member mobile (password pass100N) reads from the server at path. */
	static JSONObject asMember(String base, String mobile, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/api_0002?loginId=" + mobile + "&password=pass100"
				+ mobile.charAt(10)).openConnection();
		String token = c.getHeaderField("ACCESSTOKEN");
		c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestProperty("ACCESSTOKEN", token);
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static HomeActivity home() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		home.findViewById(R.id.rb_message).performClick();
		idleUntil(() -> home.findViewById(R.id.message_list) != null);
		ListView list = (ListView) home.findViewById(R.id.message_list);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return home;
	}

	/** From the messages tab into the room at position (0: r2 with 刘芳, 1: r1 研发部). */
	private static ChatRoomActivity room(HomeActivity home, int position) throws Exception {
		shadowOf((ListView) home.findViewById(R.id.message_list)).performItemClick(position);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // 用户触摸过屏幕
		ChatRoomActivity room = open(ChatRoomActivity.class, nextStarted());
		idleUntil(() -> chat(room).getCount() > 0);
		return room;
	}

	private static ChatAdapter chat(Activity room) {
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.pull_refresh_list_notice)).getRefreshableView();
		Object a = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: list.getAdapter();
		return a == null ? new ChatAdapter(room, new ArrayList<>(), new HashMap<>()) : (ChatAdapter) a;
	}

	private static Map<String, Object> last(Activity room) {
		ChatAdapter a = chat(room);
		return a.chatList.get(a.chatList.size() - 1);
	}

	/** Runs the chat service HomeActivity started (as the system would) until it has logged in. */
	private static Application xmppOnline(HomeActivity home) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent xmpp = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> XmppConnectService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
		new ProcessBuilder("stubs/prosody/start.sh").inheritIO().start().waitFor(); // 聊天服务器（.ci/run 已启动时不重复）
		XmppConnectService service = Robolectric.buildService(XmppConnectService.class, xmpp).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).getLastForegroundNotification() != null); // it runs in the foreground
		idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.xmpp.connect.state".equals(i.getAction()) && i.getIntExtra("state", 0) == 3));
		return app;
	}

	/** The app in the foreground with screen on top (what MessageManager asks the system); null: in the background. */
	private static void inFront(Class<?> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		java.lang.reflect.Field asks = MessageManager.class.getDeclaredField("mContext"); // Robolectric: one ActivityManager per context
		asks.setAccessible(true);
		ActivityManager am = (ActivityManager) ((Context) asks.get(MessageManager.getInstance(app))).getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = screen == null ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen == null ? HomeActivity.class : screen);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	@Test
	public void businessMessageNotificationOpensTheBusinessRoomWithItsHistory() throws Exception {
		for (int i = 1; i <= 20; i++) { // 应用上线前的公告（不推送）
			post(base + "/stub/business/post?roomId=r3&content=b" + i);
		}
		HomeActivity home = home();
		xmppOnline(home);
		inFront(null);
		post(base + "/stub/business/post?roomId=r3&content=%E4%B8%8B%E5%8D%88%E5%81%9C%E7%94%B5"); // 下午停电
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> shadowOf(nm).getNotification(100) != null); // the message notice (the service's own is 2)
		Intent tap = shadowOf(shadowOf(nm).getNotification(100).contentIntent).getSavedIntent();
		open(HomeActivity.class, tap);
		BizMessageActivity biz = open(BizMessageActivity.class, nextStarted());
		assertEquals("公司公告", ((TextView) biz.findViewById(R.id.group_chat_title)).getText().toString());
		idleUntil(() -> chat(biz).getCount() == 20);
		assertEquals("下午停电", last(biz).get("content"));
		pullDown(biz);
		idleUntil(() -> chat(biz).getCount() == 22);
		assertEquals("b1", chat(biz).chatList.get(1).get("content"));
		inFront(BizMessageActivity.class);
		post(base + "/stub/business/post?roomId=r3&content=%E6%98%8E%E6%97%A9%E6%81%A2%E5%A4%8D"); // 明早恢复
		idleUntil(() -> "明早恢复".equals(last(biz).get("content")));
	}

	private static void post(String url) throws Exception {
		((HttpURLConnection) new URL(url).openConnection()).getInputStream().close();
	}

	@Test
	public void liveDeliveryBringsAnotherMembersMessageIntoTheOpenRoom() throws Exception {
		HomeActivity home = home();
		Application app = xmppOnline(home);
		ChatRoomActivity room = room(home, 1);
		inFront(ChatRoomActivity.class);
		asMember(base, "13800000002", "/api/api_0024?roomId=r1&messageType=text&content=%E4%B8%89%E7%82%B9%E8%A7%81"); // 三点见
		idleUntil(() -> "三点见".equals(last(room).get("content")));
		// 同一条推送再到一次、再来一条新消息：按 messageId 去重，按服务器顺序排列
		String first = JSON.toJSONString(last(room));
		asMember(base, "13800000003", "/api/api_0024?roomId=r1&messageType=text&content=%E5%B8%A6%E7%94%B5%E8%84%91"); // 带电脑
		app.sendBroadcast(new Intent("com.android.app.ui.activity.GroupChatActivity").putExtra("Msg", first));
		idleUntil(() -> "带电脑".equals(last(room).get("content")));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("[下午三点评审, 收到, 三点见, 带电脑]", chat(room).chatList.stream().map(m -> m.get("content")).collect(Collectors.toList()).toString());
	}

	@Test
	public void voiceMessagePlaysAndCountsAsHeard() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/api_0002?loginId=13800000004&password=pass1004").openConnection();
		String token = c.getHeaderField("ACCESSTOKEN");
		c = (HttpURLConnection) new URL(base + "/api/api_0048").openConnection(); // 刘芳发来一条 3 秒的语音
		c.setDoOutput(true);
		c.setRequestProperty("ACCESSTOKEN", token);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		c.getOutputStream().write(("--b0\r\nContent-Disposition: form-data; name=\"roomId\"\r\n\r\nr2\r\n--b0\r\nContent-Disposition: form-data; "
				+ "name=\"voice\"; filename=\"v.amr\"\r\n\r\n#!AMR\n" + "x".repeat(32 * 150) + "\r\n--b0--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		c.getInputStream().close();
		ChatRoomActivity room = room(home(), 0);
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.pull_refresh_list_notice)).getRefreshableView();
		idleUntil(() -> chat(room).audioUrls.get(1) != null); // 语音已下载
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat(room).audioUrls.get(1)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		assertEquals("3″", ((TextView) list.getChildAt(1).findViewById(R.id.voice_duration)).getText().toString());
		list.getChildAt(1).findViewById(R.id.message_content_layout).performClick();
		idleUntil(() -> asMember(base, "13800000001", "/api/api_0020?roomId=r2").getJSONArray("messages").getJSONObject(1).getString("content")
				.contains("\"visited\":\"true\""));
	}

	@Test
	public void pullingDownBringsOlderMessagesAboveInOrder() throws Exception {
		for (int i = 1; i <= 20; i++) { // 张伟连发 20 条：最近一页（20 条）之外还剩两条旧消息
			asMember(base, "13800000002", "/api/api_0024?roomId=r1&messageType=text&content=n" + i);
		}
		ChatRoomActivity room = room(home(), 0); // 研发部，最新的会话在前
		idleUntil(() -> chat(room).getCount() == 20 && "n1".equals(chat(room).chatList.get(0).get("content")));
		pullDown(room);
		idleUntil(() -> chat(room).getCount() == 22);
		assertEquals("[下午三点评审, 收到, n1, n2]", chat(room).chatList.subList(0, 4).stream().map(m -> m.get("content")).collect(Collectors.toList()).toString());
		pullDown(room); // 没有更早的了：不重复
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(22, chat(room).chatList.stream().map(m -> m.get("messageId")).distinct().count());
	}

	/** The user scrolls to the top of the messages and drags the list down past the threshold. */
	static void pullDown(Activity room) throws Exception {
		PullToRefreshListView pull = (PullToRefreshListView) room.findViewById(R.id.pull_refresh_list_notice);
		pull.getRefreshableView().setSelection(0);
		ShadowLooper.idleMainLooper();
		long t = android.os.SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	@Test
	public void typingAtListsTheRoomsMembers() throws Exception {
		ChatRoomActivity room = room(home(), 1);
		idleUntil(() -> MyDataBase.getInstance(room).getRoomContacts("r1").size() == 3); // 房间详情（成员）已存好，再输入 @
		((EditText) room.findViewById(R.id.msg_input)).setText("@");
		Intent at = nextStarted();
		assertEquals(AtMemberActivity.class.getName(), at.getComponent().getClassName());
		AtMemberActivity members = open(AtMemberActivity.class, at);
		ListView list = (ListView) members.findViewById(R.id.at_member_list);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		Map<?, ?> lina = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals("李娜", lina.get("name"));
		shadowOf(list).performItemClick(1);
		shadowOf(room).receiveResult(at, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
		assertEquals("@李娜 ", ((EditText) room.findViewById(R.id.msg_input)).getText().toString());
	}

	@Test
	public void aSendTheServerRefusesIsMarkedNotSent() throws Exception {
		ChatRoomActivity room = room(home(), 1);
		asMember(base, "13800000002", "/api/api_0030?roomId=r1"); // 群主解散了该群
		((EditText) room.findViewById(R.id.msg_input)).setText("还在吗");
		room.findViewById(R.id.btn_send_msg).performClick();
		idleUntil(() -> "send_fail".equals(last(room).get("state")));
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.pull_refresh_list_notice)).getRefreshableView();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.alert_info).getVisibility());
	}

	@Test
	public void roomListShowsRoomsAndUnread() throws Exception {
		HomeActivity home = home();
		assertEquals("3", ((TextView) home.findViewById(R.id.message_unread_count)).getText().toString());
		// 扫一扫：服务器认出二维码里的地址，打开网页
		home.findViewById(R.id.add_group_contact).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scan_qrcode_layout).performClick();
		ShadowLooper.idleMainLooper();
		Intent scan = nextStarted();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", base + "/stub/page/notice"));
		assertTrue(String.valueOf(((Map<?, ?>) IntentUtil.getData(nextStarted())).get("url")).endsWith("url=" + base + "/stub/page/notice"));
	}

	@Test
	public void roomChatSendsTextFilePictureAndVoice() throws Exception {
		ChatRoomActivity room = room(home(), 1);
		assertEquals("收到", chat(room).chatList.get(1).get("content"));
		((EditText) room.findViewById(R.id.msg_input)).setText("好的");
		room.findViewById(R.id.icon_emoji).performClick(); // 表情：第一个
		shadowOf((GridView) ((ViewGroup) room.findViewById(R.id.emoji_layout)).getChildAt(0)).performItemClick(0);
		room.findViewById(R.id.icon_emoji).performClick(); // 收起表情
		room.findViewById(R.id.btn_send_msg).performClick();
		idleUntil(() -> "send_success".equals(last(room).get("state")));
		assertEquals("好的[微笑]", asMember(base, "13800000002", "/api/api_0020?roomId=r1").getJSONArray("messages").getJSONObject(2).getString("content"));

		File f = new File(room.getFilesDir(), "plan.pdf");
		Files.write(f.toPath(), new byte[2500]);
		room.findViewById(R.id.chat_more_style).performClick();
		shadowOf((GridView) room.findViewById(R.id.chat_style_grid)).performItemClick(1); // 文件
		shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		idleUntil(() -> "file".equals(last(room).get("messageType")) && "send_success".equals(last(room).get("state")));
		assertTrue(String.valueOf(last(room).get("content")).contains("\"hsize\":\"2KB\""));

		File png = new File(room.getFilesDir(), "photo.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		room.findViewById(R.id.chat_more_style).performClick();
		shadowOf((GridView) room.findViewById(R.id.chat_style_grid)).performItemClick(0); // 图片：从相册选
		ShadowLooper.idleMainLooper();
		room.getSupportFragmentManager().getFragments().stream().filter(d -> d instanceof ChangeAvastarDialog).findFirst().get()
				.getView().findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(room).receiveResult(nextStarted(), 8, new Intent().putStringArrayListExtra("select_picture_list",
				new ArrayList<>(Collections.singletonList(png.getPath()))));
		idleUntil(() -> "image".equals(last(room).get("messageType")) && "send_success".equals(last(room).get("state")));
		assertTrue(String.valueOf(last(room).get("content")).contains("\"width\":40"));

		room.findViewById(R.id.chat_text_voice).performClick(); // 语音：按住说话，录音一秒多
		View hold = room.findViewById(R.id.voice_record_btn);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5000, 0));
		Files.write(Paths.get(ReflectionHelpers.<String>getField(room, "voicePath")), ("#!AMR\n" + "x".repeat(32 * 50)).getBytes()); // 麦克风录下的
		idleUntil(() -> ReflectionHelpers.<Float>getField(room, "recodeTime") >= 1.2f);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, 5000, 0));
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.pull_refresh_list_notice)).getRefreshableView();
		idleUntil(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800); // 新的一行显示出来时才上传
			return "voice".equals(last(room).get("messageType")) && "send_success".equals(last(room).get("state"));
		});
		JSONObject stored = asMember(base, "13800000002", "/api/api_0020?roomId=r1").getJSONArray("messages").getJSONObject(5);
		assertEquals("voice", stored.getString("messageType"));
	}
}
