package com.android.app.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.WorkDeskItemActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.jalravel.umsapp.aphone.appid98.R;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 工作台与网页视图：工作台页签列出服务器的应用，点开一个应用进网页视图；标题栏、出错页、关闭
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest extends WebAppCase {

	@Test
	public void workbenchListsTheServersAppsAndOpensOne() throws Exception {
		HomeActivity home = home();
		assertEquals("file:///android_asset/theme/html/workbench.html", shadowOf(web(home)).getLastLoadedUrl());
		String page = new String(home.getAssets().open("theme/html/workbench.html").readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("ums.on('workbench'") && page.contains("umsapp://view/webview?url="));
		idleUntil(() -> lastJs(home).contains("bizGroups"));
		reloadFromErrorPage(web(home), ((MyWebViewFragment) shadowOf(web(home)).getJavascriptInterface("reload"))::reloadURL);
		JSONObject apps = (JSONObject) answer(home, "umsapp://data/workbench");
		assertEquals("考勤", apps.getJSONArray("bizGroups").getJSONObject(0).getJSONArray("businesses").getJSONObject(0).getString("name"));

		// 页面点“考勤”：网页视图打开服务器上的应用页，标题为应用名；那一页经桥调用应用
		String url = base + "/stub/page/attendance";
		call(home, "umsapp://view/webview?url=" + URLEncoder.encode(url, "UTF-8") + "&title=" + URLEncoder.encode("考勤", "UTF-8"), null);
		MyWebViewActivity app = open(MyWebViewActivity.class, nextStarted());
		assertEquals(url, shadowOf(web(app)).getLastLoadedUrl());
		assertEquals("考勤", ((TextView) app.findViewById(R.id.workbench_detail_title)).getText().toString());
		page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("umsapp.request('umsapp://action/get-user-info')"));

		// “全部应用”页自己请求工作台数据
		call(home, "umsapp://view/biz-app-list", null);
		MyWebViewActivity all = open(MyWebViewActivity.class, nextStarted());
		assertEquals("file:///android_asset/theme/html/biz-app-list.html", shadowOf(web(all)).getLastLoadedUrl());
		call(all, "umsapp://data/workbench-request", null);
		idleUntil(() -> lastJs(all).contains("bizGroups"));
		assertTrue(lastJs(all).contains("公告"));

		// 会议地址交给会议页，from=home 的网页留在主页的内容区
		call(home, "umsapp://view/webview?url=umsapp://view/meeting", null);
		assertEquals("com.android.meeting.activity.MeetingMainActivity", nextStarted().getComponent().getClassName());
		call(home, "umsapp://view/webview?from=home&url=" + URLEncoder.encode(url, "UTF-8"), null);
		idleUntil(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> !f.isHidden() && f.getView() != null && f.getView().findViewById(R.id.webview) != null // 不算产品更新说明的对话框
				&& url.equals(shadowOf((WebView) f.getView().findViewById(R.id.webview)).getLastLoadedUrl())));
	}

	@Test
	public void webViewTitleBarErrorPageAndClose() throws Exception {
		MyWebViewActivity app = app();
		View titleBar = app.findViewById(R.id.top_layout);
		JSONObject style = (JSONObject) answer(callAnd(app, "get-theme-style"), "umsapp://data/get-theme-style");
		assertEquals("#2196f3", style.getString("themeColor"));
		assertEquals(Color.parseColor("#2196f3"), ((ColorDrawable) titleBar.getBackground()).getColor());
		JSONObject attrs = (JSONObject) answer(callAnd(app, "get-title-bar-attrs"), "umsapp://data/get-title-bar-attrs");
		assertEquals(44, attrs.getIntValue("titleBarHeight"));

		// 页面的设置：隐藏原生标题栏
		call(app, "umsapp://action/view-settings", JSON.toJSONString(JSON.parse("{style:{header:{hide:true}}}")));
		assertEquals(View.GONE, titleBar.getVisibility());

		// 加载失败显示出错页，出错页的“重新加载”回到原地址
		WebView webView = web(app);
		String url = shadowOf(webView).getLastLoadedUrl();
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", url);
		assertEquals("file:///android_asset/web_delay.html", shadowOf(webView).getLastLoadedUrl());
		app.reloadURL();
		idleUntil(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));

		// 标题栏“更多”：复制链接
		app.findViewById(R.id.title_more).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_browser_link).performClick();
		assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// 设置页（工作桌面）打开给定的网页
		call(app, "umsapp://view/settings?url=" + URLEncoder.encode(url, "UTF-8") + "&name=" + URLEncoder.encode("设置", "UTF-8"), null);
		WorkDeskItemActivity desk = open(WorkDeskItemActivity.class, nextStarted());
		assertEquals(url, shadowOf(web(desk)).getLastLoadedUrl());
		assertEquals("设置", ((TextView) desk.findViewById(R.id.workbench_detail_title)).getText().toString());
		reloadFromErrorPage(web(desk), desk::reloadURL);

		call(app, "umsapp://action/close-web-view", null);
		assertTrue(app.isFinishing());
	}

	/** A page that fails shows the error page, whose 重新加载 calls the bridge on the bridge's own thread: the view goes back to the failed address on the UI thread. */
	private static void reloadFromErrorPage(WebView webView, Runnable reloadURL) throws Exception {
		String url = shadowOf(webView).getLastLoadedUrl();
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", url);
		Thread bridge = new Thread(reloadURL);
		bridge.start();
		bridge.join();
		assertEquals("file:///android_asset/web_delay.html", shadowOf(webView).getLastLoadedUrl()); // untouched off the UI thread
		idleUntil(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));
	}

	private static MyWebViewActivity callAnd(MyWebViewActivity page, String target) {
		call(page, "umsapp://action/" + target, null);
		return page;
	}
}
