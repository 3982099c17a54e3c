package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 基础层：配置文档存入 urldata.txt 并读回、出错的回复不覆盖已存配置；通讯录与本地库存取；事件队列一次渲染
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest extends AppHarness {

	@Test
	public void configReplySavedAndErrorReplyLeavesIt() throws Exception {
		launch();
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "urldata.txt");
		idleUntil(saved::exists);
		String stored = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		assertTrue(stored, stored.contains(base + "/api/api_0002"));
		assertEquals(base + "/api/api_0002", MapUtil.getString(UrlData.getUrlData(), "api_0002"));

		// 配置服务回复 errcode 非 "0"（带着别的地址）：已存的配置不变
		AtomicBoolean answered = new AtomicBoolean();
		server.routes.put("/api/init-config", r -> {
			JSONObject doc = server.config();
			doc.put("errcode", "1");
			doc.getJSONObject("api").put("api_0002", "http://elsewhere.invalid/api_0002");
			answered.set(true);
			return doc;
		});
		launch();
		idleUntil(answered::get);
		assertEquals(stored, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		assertEquals(base + "/api/api_0002", MapUtil.getString(UrlData.getUrlData(), "api_0002"));
	}

	@Test
	public void contactsAndLocalDatabaseKeepRows() throws Exception {
		loginAs("13800000001", "pass1001");
		Context ctx = RuntimeEnvironment.getApplication();
		// 选择部门（StructSelectActivity）：根部门与下级部门存入通讯录库，下次读回
		ContactsDB.getInstance(ctx).saveRootDepartment(dept("d0", "总部", ""));
		ContactsDB.getInstance(ctx).saveDepartment(Arrays.asList(dept("d1", "研发部", "d0"), dept("d2", "市场部", "d0")));
		assertEquals("总部", ContactsDB.getInstance(ctx).getRootDepartment().get("deptName"));
		assertEquals("市场部", ContactsDB.getInstance(ctx).getSubDepartment("d0").get(1).get("deptName"));

		// 会话详情（BaseChatActivity）：存入后按 roomId 读回，置顶后再存，免打扰保留
		Map<String, String> room = new HashMap<String, String>();
		room.put("roomId", "r1");
		room.put("name", "项目群");
		room.put("roomType", "group");
		MyDataBase.getInstance(ctx).saveRoomDetail(room);
		MyDataBase.getInstance(ctx).updateRoomNoDisturb("Y", "r1");
		room.put("is_top", "Y");
		MyDataBase.getInstance(ctx).saveRoomDetail(room);
		Map<String, String> read = MyDataBase.getInstance(ctx).getRoomDetail("r1");
		assertEquals("项目群", read.get("name"));
		assertEquals("Y", read.get("is_top"));
		assertEquals("Y", read.get("no_disturb"));
	}

	@Test
	public void queuedEventsRenderInOnePass() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		EventProcessor.getInstance().addAction("umsapp://view/login", ctx);
		EventProcessor.getInstance().addAction("umsapp://view/register", ctx);
		shadowOf(Looper.getMainLooper()).runOneTask();
		String pages = "";
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertEquals(MyWebViewActivity.class.getName(), next.getComponent().getClassName());
			pages += MapUtil.getString((Map<String, String>) IntentUtil.getData(next), "url");
		}
		assertTrue(pages, pages.contains("login.html") && pages.contains("register.html"));
	}

	private static Map<String, String> dept(String id, String name, String parentId) {
		Map<String, String> d = new HashMap<String, String>();
		d.put("deptId", id);
		d.put("deptName", name);
		d.put("parentId", parentId);
		return d;
	}
}
