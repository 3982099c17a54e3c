/*
 * Opens contact-detail.html in MyWebViewActivity, passing the protocol string plus url= for the
 * page as the "url" extra.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @title :联系人详情
 * @describe :联系人详情
 */
public class ViewContactDetail extends BaseView {

	public ViewContactDetail(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {

		String structureUrl = "url=" + getThemeUrlPath("contact-detail.html");
		// The protocol string keeps the caller's parameters, such as which contact, ahead of the
		// page path.
		String eventStr = addParms(viewString, structureUrl);

		Map<String, String> structureData = new HashMap<String, String>();
		// Logs the full string handed to the web view, useful for checking how parameters were
		// joined.
		MyLog.d("WWW==Tag.URL:"+eventStr);
		structureData.put("url", eventStr);
		IntentUtil.startActivity(mContext,
				MyWebViewActivity.class,
				structureData);
	}
}
