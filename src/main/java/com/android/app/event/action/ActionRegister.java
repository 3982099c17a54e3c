/*
 * Registers a new account. render reads the mobile and verification code from preferences and the
 * password from the action parameters, and registerUser checks the password length before posting
 * all three to the "api_0001" URL. On errcode "0" the handler shows the login tip, clears the
 * stored mobile and code, saves the phone and password into user info and opens the login view.
 * Any other reply shows the server's errmsg.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册新用户
 */

public class ActionRegister extends BaseAction {
	private String phoneNum; // 手机号
	private String verifyCode; // 验证码
	private String password; // 密码

	public ActionRegister(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		phoneNum = MyManager.getMyPreference().read("mobile", "");
		verifyCode = MyManager.getMyPreference().read("verifyCode", "");
		password = MapUtil.getString(protocolParam, "password");

		registerUser();
	}

	/**
	 * 注册用户
	 */
	private void registerUser() {
		// The password must be 6 to 16 characters inclusive, e.g. 5 characters is rejected and 16
		// is accepted; a rejected password only produces a toast, and no request is sent.
		if (password.length() < 6 || password.length() > 16) {
			String pwdLengthError = mContext.getResources().getString(R.string.error_length_psw);
			UIUtils.showToast(mContext, pwdLengthError);
		} else {
			String resetPwdURL = MapUtil.getString(UrlData.getUrlData(),
					"api_0001");
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("mobile", phoneNum);
			paramsMap.put("password", password);
			paramsMap.put("smsCode", verifyCode);
			HttpAsyncTask task = TaskFactory.createTask(registerHandler, resetPwdURL, paramsMap);
			HttpController.getInstance().execute(task);
		}
	}

	private BaseHttpHandler registerHandler = new BaseHttpHandler() {

		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> resetPwdResult = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(resetPwdResult, "errcode");
			String message = MapUtil.getString(resetPwdResult, "errmsg");
			if ("0".equals(returnCode)) {
				String loginTip = mContext.getResources().getString(R.string.login_tip);
				UIUtils.showToast(mContext, loginTip);
				// Both preference values are cleared only on success, so a failed attempt keeps
				// them for the next try.
				MyManager.getMyPreference().write("mobile", "");
				MyManager.getMyPreference().write("verifyCode", "");
				Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
				userInfo.put("user_count", phoneNum);
				userInfo.put("password", password);
				UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
				EventProcessor.getInstance(mContext).addAction("umsapp://view/login", mContext);
			} else {
				UIUtils.showToast(mContext, message);
			}
		}

		// Exceptions are left entirely to the base handler; nothing here adds a message.
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
}
