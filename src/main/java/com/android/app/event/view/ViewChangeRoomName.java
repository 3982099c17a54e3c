/*
 * Opens change-room-name.html in MyWebViewActivity, passing the protocol string with the page's
 * path appended as url= in the "url" extra.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @title :修改聊天室名称
 * @describe :修改聊天室名称
 */
public class ViewChangeRoomName extends BaseView {

	public ViewChangeRoomName(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {

		String changePwdUrl = "url=" + getThemeUrlPath("change-room-name.html");
		// The caller's parameters, such as which room, stay in the string ahead of the page path.
		String eventStr = addParms(viewString, changePwdUrl);

		Map<String, String> structureData = new HashMap<String, String>();
		structureData.put("url", eventStr);
		IntentUtil.startActivity(mContext,
				MyWebViewActivity.class,
				structureData);
	}
}
