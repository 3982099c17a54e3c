/*
 * Sets the current context as Protocol's global context, then triggers the hosting activity's
 * shake menu, so mContext must be a MyBaseActivity.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;

public class ActionShake extends BaseAction
{
	public ActionShake(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{
		Protocol.setGlobalContext(mContext);
		((MyBaseActivity) mContext).menuShake();
	}
}
