package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.util.MapUtil;

import java.util.Map;

/**
 * 操作 -- 分享消息
 * The page hands the message as data (JSON object or map with "title", "content", "url"); it is
 * offered to the apps that take shared text through the system chooser.
 */
public class ActionShares extends BaseAction {

	private Map<String, Object> shareData;

	public ActionShares(String eventName, Context mContext, Object data) {
		super(eventName, mContext);
		if (data instanceof Map) {
			shareData = (Map<String, Object>) data;
		} else if (data != null && !TextUtils.isEmpty(data.toString())) {
			shareData = JSON.parseObject(data.toString(), Map.class);
		}
	}

	@Override
	public void render() {
		// Without a data object the protocol parameters carry the message.
		Map<String, ?> message = shareData != null ? shareData : protocolParam;
		String title = MapUtil.getString(message, "title");
		String content = MapUtil.getString(message, "content");
		String url = MapUtil.getString(message, "url");
		StringBuilder text = new StringBuilder(content);
		if (!TextUtils.isEmpty(url)) {
			text.append(text.length() > 0 ? "\n" : "").append(url);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
		mContext.startActivity(Intent.createChooser(shareIntent, title));
	}
}
