/*
 * Marks the hosting MyBaseActivity for a file upload, then opens its file chooser, so mContext
 * must be that activity type.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;

public class ActionUploadFile extends BaseAction
{

	public ActionUploadFile(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{
		((MyBaseActivity) mContext).setUploadFile();
		((MyBaseActivity) mContext).chooseFile();
	}

}
