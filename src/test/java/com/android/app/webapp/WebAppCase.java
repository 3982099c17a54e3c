package com.android.app.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.android.app.AppHarness;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.jalravel.umsapp.aphone.appid98.R;

import org.robolectric.shadows.ShadowLooper;

/** Steps of the web app jobs: the workbench tab of home, a workbench app's page, what a page calls and receives. */
public abstract class WebAppCase extends AppHarness {

	/** The web view of a page: a web activity's, or the home tab's fragment's. */
	static WebView web(Activity page) {
		WebView w = (WebView) page.findViewById(R.id.webView);
		return w != null ? w : (WebView) page.findViewById(R.id.webview);
	}

	static void call(Activity page, String protocol, String data) {
		((MyBaseActivity.JsBridge) shadowOf(web(page)).getJavascriptInterface(MyBaseActivity.JS_BRIDGE_NAME)).request(protocol, data);
		ShadowLooper.idleMainLooper();
	}

	static String lastJs(Activity page) {
		return String.valueOf(shadowOf(web(page)).getLastEvaluatedJavascript());
	}

	/** Waits until the page's onUmsappData gets the event and returns the data it got. */
	static Object answer(Activity page, String event) throws Exception {
		String head = "onUmsappData(" + JSON.toJSONString(event) + ",";
		idleUntil(() -> lastJs(page).contains(head));
		String js = lastJs(page);
		return JSON.parse(js.substring(js.indexOf(head) + head.length(), js.length() - 1));
	}

	/** Logs in from the launcher; home opens on the workbench tab, whose page loads. */
	HomeActivity home() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		idleUntil(() -> web(home) != null);
		shadowOf(web(home)).getWebViewClient().onPageFinished(web(home), shadowOf(web(home)).getLastLoadedUrl());
		return home;
	}

	/** The workbench page opens its first app (the server's attendance page) in the web view. */
	MyWebViewActivity app() throws Exception {
		HomeActivity home = home();
		answer(home, "umsapp://data/workbench");
		call(home, "umsapp://view/webview?url=" + base + "/stub/page/attendance&title=考勤", null);
		return open(MyWebViewActivity.class, nextStarted());
	}
}
