/*
 * Turns a protocol URL into a deferred action: the constructor pulls the "name" and "params" query
 * values, and render() dispatches on name.
 */
package com.android.app.event.data;

import android.content.Context;

import com.android.app.event.BasicProtocolV2;
import com.android.app.event.action.ActionLoginV2;

import java.util.Map;

public class TransportData extends BaseData {

	private final String param;
	private final String name;

	public TransportData(String url, Object object, Context mContext) {
		super(url, object, mContext);
		BasicProtocolV2 basicProtocolV2 = new BasicProtocolV2(url);
		Map<String, String> paramMap = basicProtocolV2.getParams();
		name = paramMap.get("name");
		param = paramMap.get("params");
		// The inherited data field holds the payload that render() passes on to ActionLoginV2.
		this.data = object;
	}

	@Override
	public void render() {
		// Any name other than "loginUserInfo" is ignored and nothing runs.
		switch (name) {
			// 登录成功
		case "loginUserInfo":
			ActionLoginV2 loginHelper = new ActionLoginV2(param, mContext, data);
			loginHelper.render();
			break;
		default:
			break;
		}
	}
}
