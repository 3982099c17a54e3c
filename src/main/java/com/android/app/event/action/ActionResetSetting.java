/*
 * Defines an action built from a view string and context through BaseAction, with a render step
 * that has no body.
 */
package com.android.app.event.action;

import android.content.Context;

public class ActionResetSetting extends BaseAction
{
	public ActionResetSetting(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{

	}

}
