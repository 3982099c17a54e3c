/*
 * Shows a date-time picker preset to the current time. When the user picks a value, it queues a
 * time-pick data action through EventProcessor carrying the chosen string.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.dialog.DateTimePickDialogUtil;
import com.android.custom.util.TimeUtil;

import java.util.Date;

/**
 * 
 * 功能描述：选择时间<br/>
 */
public class ActionTimePick extends BaseAction
{

	public ActionTimePick(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{
		Protocol.setGlobalContext(mContext);
		Date current = new Date();
		String currentTime = TimeUtil.getDateTime(current);
		// 创建弹出的时间选择器
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil((MyBaseActivity) mContext, currentTime);
		dateTimePicKDialog.timePicKDialog(timeCallBack);
	}

	private DateTimePickDialogUtil.selectTimeCallBack timeCallBack = new DateTimePickDialogUtil.selectTimeCallBack()
	{

		@Override
		public void sendTime(String selectTime)
		{
			// The selected string is passed on unchanged as the action parameter.
			EventProcessor.getInstance(mContext).addAction("umsapp://data/time-pick", selectTime, mContext);
		}

	};

}
