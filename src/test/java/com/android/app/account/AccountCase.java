package com.android.app.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.AppHarness;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.home.HomeTest;
import com.android.app.ui.activity.WorkDeskItemActivity;
import com.android.common.http.HttpConfig;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Steps the account tests share: the phone's SMS inbox, another device, pages and their entries. */
abstract class AccountCase extends AppHarness {

	/** A call to the replacement server from outside the app (the test's phone or another device). */
	JSONObject call(String pathAndQuery, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
		c.setRequestProperty("ACCESSTOKEN", token);
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The SMS code the server last sent to mobile, once the app's request has reached it. */
	String sms(String mobile) throws Exception {
		String[] code = new String[1];
		idleUntil(() -> (code[0] = call("/stub/sms?mobile=" + mobile, "").getString("smsCode")) != null);
		return code[0];
	}

	/** The token the app got at login. */
	static String appToken() {
		return MapUtil.getString(HttpConfig.getHeaderMap(), "ACCESSTOKEN");
	}

	/** Opens the web page an intent of the app names, checking it is the theme page name and that the page is there. */
	static MyWebViewActivity page(Intent intent, String name) throws Exception {
		String url = MapUtil.getString((Map<String, String>) IntentUtil.getData(intent), "url");
		if (!url.contains("/theme/html/" + name)) {
			throw new AssertionError("expected " + name + ", got " + url);
		}
		RuntimeEnvironment.getApplication().getAssets().open("theme/html/" + name).close();
		return open(MyWebViewActivity.class, intent);
	}

	/** What the app last handed to a page through onUmsappData. */
	static String answer(MyWebViewActivity page) {
		ShadowLooper.idleMainLooper();
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastEvaluatedJavascript();
	}

	/** What the app's page does when its entry of that label is tapped: the protocol string of its onclick. */
	static String entry(String page, String label) throws Exception {
		String html;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("theme/html/" + page)) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("onclick=\"ums\\.call\\('([^']+)'\\)\"[^>]*>" + label + "<").matcher(html);
		if (!m.find()) {
			throw new AssertionError(page + " has no entry " + label);
		}
		return m.group(1);
	}

	/** Opens the home screen the app started and there its me tab (me.html). */
	static HomeActivity meTab(Intent homeIntent) throws Exception {
		HomeActivity home = open(HomeActivity.class, homeIntent);
		home.findViewById(R.id.rb_me).performClick();
		idleUntil(() -> HomeTest.shown(home).getArguments() != null && HomeTest.shown(home).getArguments().getString("url").contains("me.html"));
		return home;
	}

	/** From the me tab, 设置 (settings.html). */
	static WorkDeskItemActivity settings(Intent homeIntent) throws Exception {
		HomeTest.shownPageCalls(meTab(homeIntent), entry("me.html", "设置"));
		return open(WorkDeskItemActivity.class, nextStarted());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
