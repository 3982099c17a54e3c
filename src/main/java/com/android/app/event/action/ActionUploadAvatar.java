/*
 * Marks the hosting MyBaseActivity as uploading an avatar, then opens its image picker; the flag
 * is set before the picker opens.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.ui.activity.MyBaseActivity;

/**
 * 
 * 功能描述：上传头像<br/>
 * 
 */

public class ActionUploadAvatar extends BaseAction
{
	public ActionUploadAvatar(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{
		((MyBaseActivity) mContext).setUploadAvatar();
		((MyBaseActivity) mContext).chooseImage();
	}
}
