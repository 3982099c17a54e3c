/*
 * Opens room-group-detail.html in MyWebViewActivity for a result, so the calling activity is told
 * when the page closes.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @title :聊天室分组详情
 * @describe :聊天室分组详情
 */
public class ViewRoomGroupDetail extends BaseView {

	/**
	 * Request code the calling activity receives back in onActivityResult for this page.
	 */
	private final int requestAddGroup = 100;

	public ViewRoomGroupDetail(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {

		String structureUrl = "url=" + getThemeUrlPath("room-group-detail.html");
		String eventStr = addParms(viewString, structureUrl);

		Map<String, String> structureData = new HashMap<String, String>();
		structureData.put("url", eventStr);
		
		// The cast requires the context to be a MyBaseActivity; any other context throws
		// ClassCastException here.
		IntentUtil.startActivityForResult(
				(MyBaseActivity) mContext,
				MyWebViewActivity.class,
				structureData,
				requestAddGroup);
	}
}
