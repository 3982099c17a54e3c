/*
 * Stores the context through Protocol.setGlobalContext, then asks the hosting MyBaseActivity to
 * start QR scanning; mContext must be a MyBaseActivity.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

/**
 * 二维码扫描
 */
public class ActionQrScan extends BaseAction {

	public ActionQrScan(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		((MyBaseActivity) mContext).scanQRCode();
	}

}
