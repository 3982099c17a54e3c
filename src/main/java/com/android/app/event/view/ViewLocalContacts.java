/*
 * Opens LocalContactActivity with no extras, so the protocol string and its params are not passed
 * on.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.LocalContactActivity;
import com.android.framework.util.IntentUtil;

/**
 * @title :本地联系人
 * @describe :本地联系人
 */
public class ViewLocalContacts extends BaseView {

	public ViewLocalContacts(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {
		IntentUtil.startActivity(mContext, LocalContactActivity.class, null);
	}
}
