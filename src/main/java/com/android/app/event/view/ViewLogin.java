/*
 * Opens login.html in MyWebViewActivity as the only screen of a new task, after clearing the
 * shared fragment tags that tab views use.
 */
package com.android.app.event.view;

import android.content.Context;
import android.content.Intent;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @title :登陆页面
 * @describe :登陆页面
 */
public class ViewLogin extends BaseView {

	public ViewLogin(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {
		Protocol.clearFragmentTag();
		MyLog.d("WWW=lg==登录页面");
		String structureUrl = "url=" + getThemeUrlPath("login.html");
		String eventStr = addParms(viewString, structureUrl);

		Map<String, String> structureData = new HashMap<String, String>();
		structureData.put("url", eventStr);
		Intent intent = new Intent(mContext, MyWebViewActivity.class);
		// NEW_TASK with CLEAR_TASK finishes every activity already in the task, so Back cannot
		// return to the previous session's screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		IntentUtil.setData(intent, structureData);
		// The intent is started directly rather than through IntentUtil.startActivity so that
		// these flags can be set on it.
		mContext.startActivity(intent);
	}
}
