/*
 * Opens remind-detail.html in MyWebViewActivity, passing the protocol string with url= for the
 * page as the "url" extra.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @title :提醒详情
 * @describe :提醒详情
 */
public class ViewRemindDetail extends BaseView {

	public ViewRemindDetail(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {
		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		String s = MapUtil.getString(userInfo, "corpId") + "_"
				+ MapUtil.getString(userInfo, "memberId");
		
		String structureUrl = "url=" + getThemeUrlPath("remind-detail.html");
		// The caller's parameters, such as which reminder, stay in the string ahead of the page
		// path, joined by "?" or "&" depending on whether any were parsed.
		String eventStr = addParms(viewString, structureUrl);

		Map<String, String> structureData = new HashMap<String, String>();
		structureData.put("url", eventStr);
		IntentUtil.startActivity(mContext,
				MyWebViewActivity.class,
				structureData);
	}

}
