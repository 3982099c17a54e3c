/*
 * Builds the forgot-password.html theme URL in the usual way but opens the native
 * ForgetPasswordActivity, passing that string as the "url" extra.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.ForgetPasswordActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @title :忘记密码
 * @describe :忘记密码
 */
public class ViewForgetPwd extends BaseView {

	public ViewForgetPwd(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {
		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		String s = MapUtil.getString(userInfo, "corpId") + "_"
				+ MapUtil.getString(userInfo, "memberId");
		
		String structureUrl = "url=" + getThemeUrlPath("forgot-password.html");
		// The theme page path is still joined to the protocol string, so the native screen
		// receives the caller's parameters in the same form as the web pages do.
		String eventStr = addParms(viewString, structureUrl);

		Map<String, String> structureData = new HashMap<String, String>();
		structureData.put("url", eventStr);
		// 找回密码（验证码、api_0011）由原生页完成：主题页没有提交新密码的动作
		IntentUtil.startActivity(mContext,
				ForgetPasswordActivity.class,
				structureData);
	}

}
