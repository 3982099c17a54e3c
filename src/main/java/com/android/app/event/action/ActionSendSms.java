/*
 * Opens the system SMS composer addressed to the mobile value from the protocol parameters, with
 * an empty body.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;

import com.android.util.MapUtil;

/**
 * 
 * 功能描述：发短信<br/>
 * 
 */

public class ActionSendSms extends BaseAction
{
	public ActionSendSms(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{
		String mobile = MapUtil.getString(protocolParam, "mobile");

		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.putExtra("address", mobile);
		smsIntent.putExtra("sms_body", "");
		// The legacy SMS MIME type routes this ACTION_VIEW intent to a messaging app; no data URI
		// is set.
		smsIntent.setType("vnd.android-dir/mms-sms");
		mContext.startActivity(smsIntent);
	}
}
