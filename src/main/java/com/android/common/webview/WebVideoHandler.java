package com.android.common.webview;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.android.util.MyLog;

/**
 * 页面视频请求的 JS 接口：把 type 与播放地址交给 handler
 */
public class WebVideoHandler implements IWebGeneralInterface {
	private Context mContext;
	private Handler mHandler;

	public WebVideoHandler(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@JavascriptInterface
	@Override
	public boolean handle(int type, String contentID, String params) {
		MyLog.i("video type = " + type + ",contentId = " + contentID + ",url = " + params);
		return mHandler.sendMessage(mHandler.obtainMessage(type, params));
	}
}
