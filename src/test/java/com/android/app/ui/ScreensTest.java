package com.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.android.app.AppHarness;
import com.android.app.PhoneBook;
import com.android.app.db.MyDataBase;
import com.android.app.ui.activity.*;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.activity.webview.MyWebViewActivityNoCache;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.activity.ChatActivity;
import com.android.jmessage.activity.ForwardMsgActivity;
import com.android.jmessage.activity.JMessageVideoPlayerActivity;
import com.android.jmessage.activity.SendFileActivity;
import com.android.jmessage.utils.photovideo.CameraActivity;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 各界面按调用方构造的 Intent 打开（页面经桥发出的协议，或与调用方相同的数据）：布局齐全，视图是代码转换的类型
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppHarness {

	private interface Opener {
		Intent intent() throws Exception;
	}

	private final List<Object[]> screens = new ArrayList<Object[]>();

	private void add(Class<?> screen, Opener opener) {
		screens.add(new Object[] { screen, opener });
	}

	@Test
	public void eachScreenOpensWithItsLayout() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
				"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
		PhoneBook.install();
		MyWebViewActivity login = open(MyWebViewActivity.class, launch());
		pageCalls(login, "umsapp://action/login?mobile=13800000001&password=pass1001", null);
		HomeActivity home = open(HomeActivity.class, nextStarted());
		// 会话列表存下的会话（ChatRoom 表的一行），进入会话时由 ViewRoom 读出
		Map<String, String> room = map("roomId", "r1", "name", "研发部", "roomType", "group", "creator", "m1002",
				"numMembers", "3", "sentTime", "1700000300000", "message", "收到", "status", "Y");
		MyDataBase.getInstance(app).saveChatRoom(room);
		Intent chat = fire(home, "umsapp://view/chat?roomId=r1", null);
		Map<String, String> dept = map("deptId", "d2", "name", "研发部", "parentId", "d0");
		Map<String, String> contact = map("contactId", "m1002", "memberId", "m1002", "name", "李四",
				"mobile", "13800000002", "enterdetail", "contact");
		Map<String, Object> select = new HashMap<String, Object>();
		select.put("chat_type", 17);
		select.put("contacts_type", 2);

		add(ChatRoomActivity.class, () -> chat);
		add(SearchActivity.class, () -> fire(home, "umsapp://view/search", null));
		add(FontSizeAcivity.class, () -> fire(home, "umsapp://view/font-size", null));
		add(ContactStructureNewActivity.class, () -> fire(home, "umsapp://view/contact-structure", null));
		add(LocalContactActivity.class, () -> fire(home, "umsapp://view/local-contacts", null));
		add(WorkDeskItemActivity.class, () -> fire(home, "umsapp://view/settings?name=考勤&url=" + base + "/stub/page/attendance", null));
		add(CreateGroupChatActivity.class, () -> fire(home, "umsapp://action/contact-select", null));
		add(GroupDetailActivity.class, () -> fire(home, "umsapp://action/enter-dept", null));
		add(SendFileActivity.class, () -> fire(home, "umsapp://action/select-file?fileType=doc", null));
		add(CameraActivity.class, () -> fire(home, "umsapp://action/video-record?limitTime=10", null));
		add(PickPictureTotalActivity.class, () -> fire(home, "umsapp://action/photo", null));
		add(CaptureActivity.class, () -> fire(home, "umsapp://action/qr-scan", null));
		add(VideoPlayerActivity.class, () -> fire(home, "umsapp://action/init-video?url=" + base + "/stub/v.mp4&id=v1", null));
		add(ImagePreviewActivity.class, () -> fire(home, "umsapp://action/preview-images",
				"{\"index\":0,\"urls\":[\"" + base + "/stub/splash.png\"]}"));
		add(EditGroupActivity.class, () -> data(EditGroupActivity.class, IntentUtil.getData(chat)));
		add(AtMemberActivity.class, () -> data(AtMemberActivity.class, IntentUtil.getData(chat)));
		add(MsgUnreadDetail.class, () -> data(MsgUnreadDetail.class, map("unread", "[{\"memberId\":\"m1003\",\"name\":\"王五\"}]")));
		add(FileDetailActivity.class, () -> data(FileDetailActivity.class, map("messageId", "9", "content",
				"{\"name\":\"plan.pdf\",\"format\":\"pdf\",\"hsize\":\"1K\",\"url\":\"" + base + "/stub/files/1/plan.pdf\"}")));
		add(ShowChatPictureActivity.class, () -> {
			Map<String, Object> picture = new HashMap<String, Object>((Map<String, Object>) IntentUtil.getData(chat));
			picture.put("imageList", new ArrayList<String>(Arrays.asList(base + "/stub/splash.png")));
			picture.put("url", base + "/stub/splash.png");
			return data(ShowChatPictureActivity.class, picture);
		});
		add(RemindDetail.class, () -> data(RemindDetail.class, map("alertId", "a1", "title", "周会", "revoked", "0")));
		add(SendRemindActivity.class, () -> data(SendRemindActivity.class, null));
		add(GroupSelectActivity.class, () -> data(GroupSelectActivity.class, select));
		add(MemberSelectedActivity.class, () -> data(MemberSelectedActivity.class, select));
		add(SelectGroupDetailActivity.class, () -> data(SelectGroupDetailActivity.class, dept));
		add(ContactStructureActivity.class, () -> data(ContactStructureActivity.class, dept));
		add(ContactDetailActivity.class, () -> data(ContactDetailActivity.class, contact));
		add(WorkbenchMoreItem.class, () -> data(WorkbenchMoreItem.class, null));
		add(CropImageActivity.class, () -> new Intent(app, CropImageActivity.class).putExtra("path", png(app)));
		add(AlertDlg.class, () -> new Intent(app, AlertDlg.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("alertMsg", "{\"alertId\":\"a1\",\"title\":\"周会\",\"content\":\"三楼会议室\"}"));
		add(AlertForceLogoutActivity.class, () -> new Intent(app, AlertForceLogoutActivity.class)
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		add(ChatActivity.class, () -> new Intent(app, ChatActivity.class).putExtra("targetId", "u-1002"));
		add(ChatActivity.class, () -> new Intent(app, ChatActivity.class).putExtra("conv_title", "研发部").putExtra("groupId", 1L));
		add(com.android.jmessage.activity.AtMemberActivity.class, () -> {
			Map<String, Object> group = new HashMap<String, Object>();
			group.put("groupId", 1L);
			return data(com.android.jmessage.activity.AtMemberActivity.class, group);
		});
		add(ForwardMsgActivity.class, () -> new Intent(app, ForwardMsgActivity.class));
		add(JMessageVideoPlayerActivity.class, () -> data(JMessageVideoPlayerActivity.class, map("url", base + "/stub/v.mp4")));

		List<String> failures = new ArrayList<String>();
		for (Object[] screen : screens) {
			try {
				Intent intent = ((Opener) screen[1]).intent();
				assertEquals(((Class<?>) screen[0]).getName(), intent.getComponent().getClassName());
				open(screenClass(intent), intent);
			} catch (Throwable t) {
				failures.add(((Class<?>) screen[0]).getSimpleName() + ": " + t);
			}
		}
		assertTrue(String.join("\n", failures), failures.isEmpty());

		// 检查更新界面的调试区连点九次打开调试界面，调试界面的按钮打开不带缓存的网页
		Activity upgrade = open(CheckUpgradeActivity.class, fire(home, "umsapp://view/version", null));
		for (int i = 0; i < 9; i++) {
			upgrade.findViewById(R.id.debug_mode).performClick();
		}
		Activity debug = open(DebugActivity.class, nextStarted());
		((EditText) debug.findViewById(R.id.url)).setText(base + "/stub/page/attendance");
		debug.findViewById(R.id.goto_webview_nocache).performClick();
		open(MyWebViewActivityNoCache.class, nextStarted());
	}

	/** What a page or a tab does: a protocol string through the screen's bridge dispatch; the screen it starts. */
	private static Intent fire(MyBaseActivity from, String protocol, String data) throws Exception {
		from.dispatch(protocol, data);
		ShadowLooper.idleMainLooper();
		return nextStarted();
	}

	private static Intent data(Class<?> screen, Object data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		IntentUtil.setData(intent, (Map<String, ?>) data);
		return intent;
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> screenClass(Intent intent) throws ClassNotFoundException {
		return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** A picture the user took, as the avatar crop gets it. */
	private static String png(Context app) throws Exception {
		File f = new File(app.getFilesDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}
}
