/*
 * Changes the login password in two server round trips. render reads the old, new and confirm
 * fields and stops at once on an empty old password; checkPassword sends the old one to api_0005.
 * Only on errcode "0" does that handler compare the new and confirm fields and call
 * ChangePassword, which enforces a 6 to 16 character length before posting to api_0010. The second
 * handler writes the new password into the cached user info and dispatches the login view action.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

/**
 * 提交修改密码：先校验旧密码，再提交新密码
 */
public class ActionChangePasswordSubmit extends BaseAction {
	/**
	 * These fields are set by render and read later by both handlers, so render must fill them
	 * before any response arrives.
	 */
	private String oldPassWord;
	private String newPassWord;
	private String confirmPassWord;

	public ActionChangePasswordSubmit(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		oldPassWord = MapUtil.getString(protocolParam, "oldPassWord");
		newPassWord = MapUtil.getString(protocolParam, "newPassWord");
		confirmPassWord = MapUtil.getString(protocolParam, "confirmPassWord");

		// An empty old password stops here with a toast; the new and confirm fields are not
		// examined until the server replies.
		if ("".equals(oldPassWord)) {
			UIUtils.showToast(mContext, mContext.getResources().getString(R.string.old_password_null));
		} else {
			// 请求后台，校验用户输入的旧密码是否正确
			checkPassword();
		}

	}

	// 检测老密码
	private void checkPassword() {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("password", oldPassWord);
		String editGroupNameURL = (String) UrlData.getUrlData().get("api_0005");
		HttpAsyncTask task = TaskFactory.createTask(checkPassowrdHandler, editGroupNameURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler checkPassowrdHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> map = (Map) msg.obj;
			String returnCode = MapUtil.getString(map, "errcode");
			if ("0".equals(returnCode)) {
				// The confirm check runs only after the server accepts the old password, so a
				// mismatch is reported after a round trip.
				if (!newPassWord.equals(confirmPassWord)) {
					// 提示两次输入的密码不同
					UIUtils.showToast(mContext, mContext.getResources().getString(R.string.new_password_error));
				} else {
					// 请求后台修改密码
					ChangePassword();
				}
			} else {
				UIUtils.showToast(mContext, mContext.getResources().getString(R.string.old_password_error));
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};

	// 修改密码
	private void ChangePassword() {
		// Length is counted in chars: "abc123" (6) passes, while a 17-character password shows the
		// length error and sends no request.
		if (newPassWord.length() >= 6 && newPassWord.length() <= 16) {
			Map<String, String> paramsMap = ObjectFactory.newHashMap();
			paramsMap.put("password", newPassWord);
			String editGroupNameURL = (String) UrlData.getUrlData().get("api_0010");
			HttpAsyncTask task = TaskFactory.createTask(changePassowrdHandler, editGroupNameURL, paramsMap);
			HttpController.getInstance().execute(task);
		} else {
			String pwdLengthError = mContext.getResources().getString(R.string.error_length_psw);
			UIUtils.showToast(mContext, pwdLengthError);
		}
	}

	private BaseHttpHandler changePassowrdHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> map = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(map, "errcode");
			if ("0".equals(returnCode)) {
				UIUtils.showToast(mContext, mContext.getResources().getString(R.string.change_password_success));
				// The cached user info map gets the new password and is handed back through
				// reSetUserInfo, so later reads of user info see it.
				Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
				userInfo.put("password", newPassWord);
				UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
				// 跳转到登录页面
				EventProcessor.getInstance(mContext).addAction("umsapp://view/login", mContext);
			} else {
				UIUtils.showToast(mContext, mContext.getResources().getString(R.string.change_password_fail));
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};

}
