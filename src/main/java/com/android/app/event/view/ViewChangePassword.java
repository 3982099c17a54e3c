/*
 * Opens change-password.html in MyWebViewActivity; the page's path is appended to the caller's
 * protocol string as a url= parameter, and that whole string becomes the "url" extra.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @title :修改密码
 * @describe :修改密码
 */
public class ViewChangePassword extends BaseView {

	public ViewChangePassword(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {

		// A downloaded theme copy of the page is used when present, otherwise the bundled asset.
		String structureUrl = "url=" + getThemeUrlPath("change-password.html");
		String eventStr = addParms(viewString, structureUrl);

		Map<String, String> structureData = new HashMap<String, String>();
		structureData.put("url", eventStr);
		IntentUtil.startActivity(mContext,
				MyWebViewActivity.class,
				structureData);
	}

}
