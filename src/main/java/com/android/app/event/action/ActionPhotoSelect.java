/*
 * Stores the context through Protocol.setGlobalContext, then asks the hosting MyBaseActivity to
 * choose an image; any other context type fails the cast.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

/**
 * 选择图片
 */
public class ActionPhotoSelect extends BaseAction {

	public ActionPhotoSelect(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		((MyBaseActivity) mContext).chooseImage();
	}
}
