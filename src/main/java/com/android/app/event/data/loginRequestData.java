package com.android.app.event.data;

import android.content.Context;
import android.util.Log;

import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;
import com.android.util.MapUtil;

import java.util.Map;

/**
 * Sends the current user info to the page, with "mobile" copied from "user_count".
 */
public class loginRequestData extends BaseData {

	public loginRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	@Override
	public void render() {
		Map<String, String> userMap = UserInfoManager.getInstance().getUserInfo();
		// This writes into the map returned by the manager, so "mobile" also shows up for later
		// readers of that map.
		userMap.put("mobile", MapUtil.getString(userMap, "user_count"));
		Log.d("flaginfo", "=====userMap======" + userMap);
		EventProcessor.getInstance(mContext).addAction("umsapp://data/load", userMap, mContext);
	}

}
