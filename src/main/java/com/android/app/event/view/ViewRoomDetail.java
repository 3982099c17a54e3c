/*
 * Opens room-detail.html in MyWebViewActivity, passing the protocol string plus url= for the page
 * as the "url" extra.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @title :聊天室详情
 * @describe :聊天室详情
 */
public class ViewRoomDetail extends BaseView {

	public ViewRoomDetail(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {

		String structureUrl = "url=" + getThemeUrlPath("room-detail.html");
		String eventStr = addParms(viewString, structureUrl);

		Map<String, String> structureData = new HashMap<String, String>();
		structureData.put("url", eventStr);
		IntentUtil.startActivity(mContext,
				MyWebViewActivity.class,
				structureData);
	}

}
