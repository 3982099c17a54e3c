/*
 * Requests an SMS verification code for the action's "mobile" parameter. An empty number shows
 * phone_input, a number that fails checkPhoneNum shows input_right_phone, and a valid one is
 * posted to the "api_0006" URL. The reply handler stays silent on success and shows errmsg for any
 * other errcode.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取短信验证码
 */
public class ActionRequestSMSCode extends BaseAction {

	public ActionRequestSMSCode(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		String phoneNum = MapUtil.getString(protocolParam, "mobile");
		if ("".equals(phoneNum)) {
			String inputPhoneNo = mContext.getResources().getString(R.string.phone_input);
			UIUtils.showToast(mContext, inputPhoneNo);
		} else if (!checkPhoneNum(phoneNum)) {
			String inputRightPhone = mContext.getResources().getString(R.string.input_right_phone);
			UIUtils.showToast(mContext, inputRightPhone);
		} else {
			getSmsCode(phoneNum);
		}

	}

	/**
	 * A number is valid when it is non-null, starts with "1" and is exactly 11 characters long;
	 * the other characters are not checked. For example "13800000000" passes and "23800000000"
	 * fails.
	 */
	private boolean checkPhoneNum(String phoneNum) {
		if (phoneNum != null && !"".equals(phoneNum)
				&& phoneNum.startsWith("1") && phoneNum.length() == 11) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 *  获取手机验证码数据
	 * @param phoneNum
	 */
	private void getSmsCode(final String phoneNum) {

		String getCodeURL = MapUtil.getString(UrlData.getUrlData(), "api_0006");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", phoneNum);
		HttpAsyncTask task = TaskFactory.createTask(getCodeHandler, getCodeURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {

		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> getCodeResult = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(getCodeResult, "errcode");
			String message = MapUtil.getString(getCodeResult, "errmsg");
			// Only failures give feedback; a successful send changes nothing on screen here.
			if (!"0".equals(returnCode)) {
				UIUtils.showToast(mContext, message);
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};

}
