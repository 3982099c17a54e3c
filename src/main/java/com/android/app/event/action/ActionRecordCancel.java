/*
 * Stores the context through Protocol.setGlobalContext, then tells the hosting MyBaseActivity to
 * cancel the recording; any other context type fails the cast.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

/**
 * 录音取消
 */
public class ActionRecordCancel extends BaseAction {

	public ActionRecordCancel(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		((MyBaseActivity) mContext).cancelRecord();
	}

}
