package com.android.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用管理服务：MyServiceManager 在应用销毁时停止它；树中没有需要它做的工作，也没有地方启动它。
 */
public class AppManagerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
