package com.android.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.ForgetPasswordActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 注册、找回密码与修改密码：短信验证码由服务器按手机号发出，只认这一个；新密码存在服务器上
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AccountCase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		MyWebViewActivity login = open(MyWebViewActivity.class, launch());
		pageCalls(login, "umsapp://view/register", null);
		MyWebViewActivity register = page(nextStarted(), "register.html");
		pageCalls(register, "umsapp://action/request-sms-code?mobile=13900000009", null);
		pageCalls(register, "umsapp://action/verify-sms-code?mobile=13900000009&verifyCode=" + sms("13900000009"), null);
		MyWebViewActivity setPassword = page(nextStarted(), "set-password.html");
		pageCalls(setPassword, "umsapp://action/register?password=secret9", null);
		MyWebViewActivity login2 = page(nextStarted(), "login.html");
		assertEquals(string(R.string.login_tip), lastToast());
		pageCalls(login2, "umsapp://action/login?mobile=13900000009&password=secret9", null);
		idleUntil(() -> string(R.string.have_no_corp).equals(lastToast())); // logged in; no corporation yet
		assertEquals("13900000009", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "user_count"));
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		MyWebViewActivity register = open(MyWebViewActivity.class, launch());
		pageCalls(register, "umsapp://view/register", null);
		register = page(nextStarted(), "register.html");
		pageCalls(register, "umsapp://action/get-auth-code?account=13900000008", null);
		String wrong = sms("13900000008").equals("000000") ? "000001" : "000000";
		pageCalls(register, "umsapp://action/verify-sms-code?mobile=13900000008&verifyCode=" + wrong, null);
		idleUntil(() -> "验证码错误".equals(lastToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		MyWebViewActivity register = open(MyWebViewActivity.class, launch());
		pageCalls(register, "umsapp://view/register", null);
		register = page(nextStarted(), "register.html");
		pageCalls(register, "umsapp://action/request-sms-code?mobile=", null);
		assertEquals(string(R.string.phone_input), lastToast());
		pageCalls(register, "umsapp://action/verify-sms-code?mobile=13900000007&verifyCode=", null);
		assertEquals(string(R.string.input_verifi), lastToast());
		assertEquals("1007", call("/stub/sms?mobile=13900000007", "").getString("errcode")); // nothing was sent
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		MyWebViewActivity login = open(MyWebViewActivity.class, launch());
		pageCalls(login, "umsapp://view/forgot-password", null);
		Intent next = nextStarted();
		assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, next);
		type(forget, R.id.userphone, "13800000003");
		tap(forget, R.id.get_sms_code);
		type(forget, R.id.sms_code, sms("13800000003"));
		tap(forget, R.id.next_step);
		idleUntil(() -> forget.findViewById(R.id.set_password_layout).getVisibility() == View.VISIBLE);
		type(forget, R.id.input_password, "newpass3");
		tap(forget, R.id.next_step);
		idleUntil(forget::isFinishing);
		pageCalls(login, "umsapp://action/login?mobile=13800000003&password=pass1003", null);
		idleUntil(() -> "账号或密码错误".equals(lastToast()));
		assertEquals(HomeActivity.class.getName(), loginAs("13800000003", "newpass3").getComponent().getClassName());
	}

	@Test
	public void passwordChangedFromSettingsOnChangePasswordPage() throws Exception {
		pageCalls(settings(loginAs("13800000004", "pass1004")), entry("settings.html", "修改密码"), null);
		MyWebViewActivity change = page(nextStarted(), "change-password.html");
		pageCalls(change, "umsapp://action/change-password-submit?oldPassWord=wrong&newPassWord=newpass4&confirmPassWord=newpass4", null);
		idleUntil(() -> string(R.string.old_password_error).equals(lastToast()));
		pageCalls(change, "umsapp://action/change-password-submit?oldPassWord=pass1004&newPassWord=newpass4&confirmPassWord=newpass4", null);
		MyWebViewActivity login = page(nextStarted(), "login.html");
		assertEquals(string(R.string.change_password_success), lastToast());
		pageCalls(login, "umsapp://action/login?mobile=13800000004&password=newpass4", null);
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
