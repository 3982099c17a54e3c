package com.android.app.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.app.AppHarness;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.util.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 登录：登录页经桥调用 login，服务器核对密码，用户存入本地后进入首页
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHarness {

	@Test
	public void loginWithRightPasswordOpensHome() throws Exception {
		Intent next = loginAs("13800000002", "pass1002");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("m1002", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId"));
		assertEquals("true", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "check"));
	}
}
