package com.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.app.db.ContactsDB;
import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.JPushNotificationManager;
import com.android.app.manager.MessageManager;
import com.android.app.ui.activity.DemonstrateActivity;
import com.android.app.ui.activity.InitActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.manager.BaseManager;
import com.android.util.MyPreference;
import com.jalravel.umsapp.aphone.appid98.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/**
 * Base of the job tests: the replacement server on loopback, the app pointed at it through its
 * config-server setting, and the steps a user takes from the launcher.
 */
public abstract class AppHarness {

	protected final ReplacementServer server = new ReplacementServer();
	protected String base;

	@Before
	public void startServer() throws Exception {
		// 每个测试都像新装的应用：不沿用上一个测试（同一 JVM）登记的设置
		BaseManager.addService(new MyPreference(RuntimeEnvironment.getApplication()));
		for (Class<?> single : new Class<?>[] { GlobalDB.class, MyDataBase.class, ContactsDB.class, MessageManager.class, JPushNotificationManager.class }) { // 及其数据库
			for (Field f : single.getDeclaredFields()) {
				if (f.getType() == single && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		base = server.start(0);
		System.setProperty("stubs.server", base);
		UrlData.setUrlData(base + "/api/init-config");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("stubs.server");
		// 下一个测试的应用启动时仍用这里登记的设置：不留下会话（Access-Token 会让启动时上报）
		RuntimeEnvironment.getApplication().getSharedPreferences("my_preference", 0).edit().clear().commit();
	}

	/** Lets background requests and the main looper run until the condition holds (at most ~30 s). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not reached");
	}

	/** Waits for the next activity the app starts. */
	public static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the launcher and returns the intent of the screen it opens after the splash. */
	public static Intent launch() throws Exception {
		Robolectric.buildActivity(InitActivity.class).setup();
		Intent next = nextStarted();
		if (DemonstrateActivity.class.getName().equals(next.getComponent().getClassName())) { // a version's first start: the guide
			open(DemonstrateActivity.class, next).findViewById(R.id.enter_btn).performClick();
			next = nextStarted();
		}
		return next;
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** What a page does: hands a protocol string to the app through the JS bridge of its web view. */
	public static void pageCalls(Activity page, String event, String data) throws Exception {
		WebView webView = (WebView) page.findViewById(R.id.webView);
		assertNotNull(webView);
		MyBaseActivity.JsBridge bridge = (MyBaseActivity.JsBridge) shadowOf(webView)
				.getJavascriptInterface(MyBaseActivity.JS_BRIDGE_NAME);
		assertNotNull("the page's web view has no bridge", bridge);
		bridge.request(event, data);
		ShadowLooper.idleMainLooper();
	}

	/** From the launcher to the login page, then logs in; returns the intent of the next screen. */
	public static Intent loginAs(String mobile, String password) throws Exception {
		MyWebViewActivity login = open(MyWebViewActivity.class, launch());
		pageCalls(login, "umsapp://action/login?mobile=" + mobile + "&password=" + password, null);
		return nextStarted();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
