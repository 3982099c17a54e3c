package com.android.app.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.android.app.AppHarness;
import com.android.app.global.Tag;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.PickPictureTotalActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * 我的：我的页签显示服务器上的本人信息；个人信息、个人中心、换头像（对象存储）、分享应用、我的二维码
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppHarness {

	/** The web view of the page on screen: a web view screen's, or the home tab's shown one. */
	static WebView page(Activity screen) {
		for (Fragment f : screen instanceof HomeActivity ? ((HomeActivity) screen).getSupportFragmentManager().getFragments()
				: new ArrayList<Fragment>()) {
			View web = f.isHidden() || f.getView() == null ? null : f.getView().findViewById(R.id.webview);
			if (web != null) {
				return (WebView) web;
			}
		}
		return (WebView) screen.findViewById(R.id.webView);
	}

	/** The page calls the app through its bridge. */
	static void call(Activity screen, String event, String data) {
		((MyBaseActivity.JsBridge) shadowOf(page(screen)).getJavascriptInterface(MyBaseActivity.JS_BRIDGE_NAME))
				.request(event, data);
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the page has been handed an answer holding all the parts. */
	static String answer(Activity screen, String... parts) throws Exception {
		final String[] js = new String[1];
		idleUntil(() -> {
			js[0] = String.valueOf(shadowOf(page(screen)).getLastEvaluatedJavascript());
			return Arrays.stream(parts).allMatch(js[0]::contains);
		});
		return js[0];
	}

	/** Logged in as 李娜, on the me tab. */
	static HomeActivity meTab() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000002", "pass1002"));
		answer(home, "umsapp://data/workbench", "bizGroups"); // the first tab's server answer is in
		home.findViewById(R.id.rb_me).performClick();
		answer(home, "umsapp://data/me", "李娜", "研发部");
		return home;
	}

	/** The page calls a view; returns the web view screen it opens on that page. */
	static MyWebViewActivity openFrom(Activity screen, String view, String page) throws Exception {
		call(screen, view, null);
		MyWebViewActivity opened = open(MyWebViewActivity.class, nextStarted());
		assertTrue(shadowOf(page(opened)).getLastLoadedUrl().endsWith(page));
		return opened;
	}

	@Test
	public void meTabShowsTheServersMemberAndItsPages() throws Exception {
		HomeActivity home = meTab();
		assertEquals("file:///android_asset/theme/html/me.html", shadowOf(page(home)).getLastLoadedUrl());

		MyWebViewActivity info = openFrom(home, "umsapp://view/user-info", "user-info.html");
		call(info, "umsapp://data/user-info-request", null);
		answer(info, "umsapp://data/user-info", "13800000002", "lina@example.com");

		MyWebViewActivity center = openFrom(home, "umsapp://view/user-center", "user-center.html");
		call(center, "umsapp://data/user-center-request", null);
		answer(center, "umsapp://data/load", "星河科技");
	}

	@Test
	public void avatarPickedOnTheMePageGoesToObjectStorageAndTheMember() throws Exception {
		HomeActivity home = meTab();
		call(home, "umsapp://action/upload-avatar", null);
		Intent pick = nextStarted();
		assertEquals(PickPictureTotalActivity.class.getName(), pick.getComponent().getClassName());
		File picture = new File(home.getFilesDir(), "me.png");
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(picture.toPath(), png);
		shadowOf(home).receiveResult(pick, Tag.RESULT_CODE_SELECT_PICTURE, new Intent().putStringArrayListExtra(
				Tag.SELECT_PICTURELIST, new ArrayList<String>(Arrays.asList(picture.getPath()))));

		String js = answer(home, "umsapp://data/load", base + "/flag-apps/umsapp/avatar/m1002");
		String avatar = js.replaceAll("(?s).*\"avatar\":\"([^\"]+)\".*", "$1");
		idleUntil(() -> avatar.equals(server.member("m1002").getString("avatar")));
		try (InputStream in = new URL(avatar).openStream()) {
			assertArrayEquals(png, in.readAllBytes());
		}
	}

	@Test
	public void shareAppPageAndMyQrCode() throws Exception {
		HomeActivity home = meTab();
		call(home, "umsapp://view/share-app", null);
		MyWebViewActivity share = open(MyWebViewActivity.class, nextStarted());
		assertEquals(base + "/api/api_0036", shadowOf(page(share)).getLastLoadedUrl());
		call(share, "umsapp://action/share-app", null);
		answer(share, "umsapp://data/share-app", base + "/stub/download/umsapp-2.1.0.apk", "umsapp-install:2.1.0");

		MyWebViewActivity qr = openFrom(home, "umsapp://view/user-qrcode", "user-qrcode.html");
		call(qr, "umsapp://action/msession", null);
		answer(qr, "umsapp://data/msession", "\"memberId\":\"m1002\"");
	}
}
