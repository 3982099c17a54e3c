package com.android.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.android.app.global.UrlData;
import com.android.app.home.HomeTest;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.AlertForceLogoutActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.debug.DebugActivity;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 登录、退出、被迫下线与调试页：登录页经桥调用 login，服务器核对密码，用户存入本地后进入首页
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountCase {

	@Test
	public void loginWithRightPasswordOpensHome() throws Exception {
		Intent next = loginAs("13800000002", "pass1002");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("m1002", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId"));
		assertEquals("true", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "check"));
	}

	@Test
	public void wrongPasswordShowsServersMessage() throws Exception {
		MyWebViewActivity login = open(MyWebViewActivity.class, launch());
		pageCalls(login, "umsapp://action/login?mobile=13800000002&password=wrong", null);
		idleUntil(() -> "账号或密码错误".equals(lastToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordIsNotSent() throws Exception {
		MyWebViewActivity login = open(MyWebViewActivity.class, launch());
		pageCalls(login, "umsapp://action/login?mobile=13800000002&password=", null);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId"));
	}

	@Test
	public void logoutEndsSessionAndOpensLogin() throws Exception {
		List<String> elsewhere = new ArrayList<String>(); // the same user's sessions on other devices
		for (int i = 0; i < 10; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/api_0002?loginId=13800000002&password=pass1002").openConnection();
			c.getInputStream().close();
			elsewhere.add(c.getHeaderField("ACCESSTOKEN"));
			call("/api/api_0055?corpId=1001", c.getHeaderField("ACCESSTOKEN")); // in the same corporation
		}
		HomeActivity home = meTab(loginAs("13800000002", "pass1002"));
		String token = appToken();
		HomeTest.shownPageCalls(home, entry("me.html", "退出登录"));
		page(nextStarted(), "login.html");
		assertEquals("false", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "check"));
		idleUntil(() -> "4011".equals(call("/api/api_0008", token).getString("errcode")));
		for (String other : elsewhere) {
			assertEquals("0", call("/api/api_0008", other).getString("errcode"));
		}
		page(launch(), "login.html");
	}

	@Test
	public void sessionEndedElsewhereForcesLogout() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000002", "pass1002"));
		call("/api/api_0004", appToken()); // the session ends on the server
		home.dispatch("umsapp://data/me-request", null); // any request now answers 4011
		idleUntil(() -> "登录已过期，请重新登录".equals(lastToast()));
		Intent a = nextStarted(), b = nextStarted(); // the login page and, over it, the notice
		Intent alert = a.getComponent().getClassName().equals(AlertForceLogoutActivity.class.getName()) ? a : b;
		assertEquals(AlertForceLogoutActivity.class.getName(), alert.getComponent().getClassName());
		page(alert == a ? b : a, "login.html");
		assertEquals("false", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "check"));
		Button again = open(AlertForceLogoutActivity.class, alert).findViewById(R.id.btn_logout);
		assertEquals("重新登录", again.getText().toString());
		again.performClick();
		page(nextStarted(), "login.html");
	}

	@Test
	public void debugScreenSetsConfigServerAndOpensLogin() throws Exception {
		UrlData.setUrlData("http://127.0.0.1:9/api/init-config");
		DebugActivity debug = open(DebugActivity.class, new Intent());
		((EditText) debug.findViewById(R.id.et_input)).setText(base + "/api/init-config");
		((EditText) debug.findViewById(R.id.et_input_version)).setText("2.0.0");
		debug.click(null);
		page(nextStarted(), "login.html");
		assertEquals(base + "/api/init-config", UrlData.getHost());
		assertEquals(base + "/api/api_0002", MapUtil.getString(UrlData.getUrlData(), "api_0002"));
	}
}
