package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.util.MapUtil;

/**
 * 功能描述：拨打电话<br/>
 * Opens the dialer with the "mobile" parameter filled in; the user places the call.
 */
public class ActionDial extends BaseAction {

	public ActionDial(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		String mobile = MapUtil.getString(protocolParam, "mobile");
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
		mContext.startActivity(dialIntent);
	}
}
