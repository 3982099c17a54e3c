/*
 * Schedules the location service for a configured daily window. render reads the upload rate,
 * checks whether MyLocationService is already running, converts the configured start and end times
 * with TimeUtil, and decides whether now lies inside that window. If the service runs outside the
 * window, a cancel broadcast is sent at once. Whenever both times are set, it also sets one alarm
 * to start the service at startTime and another to send the cancel broadcast at stopTime.
 */
package com.android.app.event.action;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.app.global.UrlData;
import com.android.app.service.MyLocationService;
import com.android.custom.MainApp;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.util.List;

public class ActionStartLocate extends BaseAction
{
	private int locationRate;

	private long currentTime;

	private long startTime;

	private long stopTime;

	public ActionStartLocate(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{
		locationRate = MapUtil.getInt(UrlData.getConfigData(), "locationUploadRate");

		initLocationService();

	}

	/**
	 * 初始化位置服务
	 */
	private void initLocationService()
	{
		boolean isWork = false;
		boolean isInLocate = false;
		String serviceName = "com.android.app.service.MyLocationService";
		ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// Scans up to 400 running services and matches MyLocationService by its full class name.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(400);
		for (int i = 0; i < myList.size(); i++)
		{
			String mName = myList.get(i).service.getClassName().toString();
			MyLog.d("ZZZ=Z=" + mName);
			if (mName.equals(serviceName))
			{
				isWork = true;
				break;
			}
		}

		String strTime = MapUtil.getString(UrlData.getConfigData(), "locationUploadStartTime");
		String endTime = MapUtil.getString(UrlData.getConfigData(), "locationUploadEndTime");

		// When either configured time is an empty string, nothing is scheduled or cancelled.
		if (!"".equals(strTime) && !"".equals(endTime))
		{
			startTime = TimeUtil.getLocationTime(strTime);
			stopTime = TimeUtil.getLocationTime(endTime);

			currentTime = TimeUtil.getCurrentUtcTime();
			// Both ends are exclusive, so a current time equal to startTime or stopTime counts as
			// outside the window.
			if (currentTime > startTime && currentTime < stopTime)
			{
				isInLocate = true;
			}

			MyLog.d("WWW==服务开启 isWork:" + isWork);
			MyLog.d("WWW==服务开启 isInLocate:" + isInLocate);

			// A running service outside the window is told to stop now. A running service inside
			// the window is left alone.
			if (isWork && !isInLocate)
			{
				Intent intent = new Intent();
				intent.setAction("com.service.MyLocationService.cancle");
				mContext.sendBroadcast(intent);

			}
			Intent intent = new Intent(mContext, MyLocationService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
			// a later render replaces the earlier start alarm instead of adding another.
			PendingIntent sender = PendingIntent.getService(MainApp.getApp(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 获取AlarmManager系统服务
			AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			// 在开始时间启动定位服务
			MyLog.d("WWW==服务!isWork开启");
			// If startTime is already past, AlarmManager delivers the alarm right away and the
			// service starts immediately.
			alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, sender);

			// 在结束时间发送停止定位的广播
			Intent intentt = new Intent();
			intentt.setAction("com.service.MyLocationService.cancle");
			intentt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The stop alarm uses a separate broadcast PendingIntent, so it doesn't replace the
			// start alarm set above.
			PendingIntent senderr = PendingIntent.getBroadcast(mContext, 0, intentt, PendingIntent.FLAG_UPDATE_CURRENT);
			Context mContextt = mContext;
			Context mContexttt = mContext;
			AlarmManager alarmManagerr = (AlarmManager) mContextt.getSystemService(Context.ALARM_SERVICE);
			alarmManagerr.set(AlarmManager.RTC_WAKEUP, stopTime, senderr);
		}
	}

}
