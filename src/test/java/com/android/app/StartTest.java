package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.app.global.UrlData;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.DemonstrateActivity;
import com.android.app.ui.activity.InitActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.manager.BaseManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyPreference;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ReplacementServer;

/**
 * 启动：启动页取配置文档，闪屏结束后未登录的用户进入登录页
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final ReplacementServer server = new ReplacementServer();

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("stubs.server");
	}

	@Test
	public void launcherFetchesConfigAndOpensLogin() throws Exception {
		BaseManager.addService(new MyPreference(RuntimeEnvironment.getApplication())); // a fresh install's settings
		String base = server.start(0);
		System.setProperty("stubs.server", base);
		UrlData.setUrlData(base + "/api/init-config");

		Robolectric.buildActivity(InitActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 100 && (next == null || UrlData.getUrlData().isEmpty()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}

		assertEquals(base + "/api/api_0001", MapUtil.getString(UrlData.getUrlData(), "api_0001"));
		// 本版本第一次启动先看引导页，“立即体验”进登录页
		assertEquals(DemonstrateActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(DemonstrateActivity.class, next).setup().get().findViewById(R.id.enter_btn).performClick();
		next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MyWebViewActivity.class.getName(), next.getComponent().getClassName());
		String url = MapUtil.getString((Map<String, String>) IntentUtil.getData(next), "url");
		assertTrue(url, url.contains("login.html"));

		// 登录页打开并加载主题里的 login.html
		MyWebViewActivity login = Robolectric.buildActivity(MyWebViewActivity.class, next).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.webView);
		assertEquals("file:///android_asset/theme/html/login.html", shadowOf(webView).getLastLoadedUrl());

		// 登录后首页留在前面：引导页不再自己翻到登录页
		AppHarness.pageCalls(login, "umsapp://action/login?mobile=13800000001&password=pass1001", null);
		assertEquals(HomeActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void storedLoginStartsHome() throws Exception {
		String base = server.start(0);
		System.setProperty("stubs.server", base);
		UrlData.setUrlData(base + "/api/init-config");
		AppHarness.loginAs("13800000001", "pass1001");

		// 再次启动：login.txt 中 check 为 "true"，闪屏后进入首页
		Intent next = AppHarness.launch();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		AppHarness.open(HomeActivity.class, next);
	}
}
