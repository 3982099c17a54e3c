package com.android.custom;

import android.app.Application;

/**
 * Application 的基类，持有应用实例供静态取用；MainApp 继承它
 */
public class BaseApp extends Application {

	protected static BaseApp sApp;

	public static BaseApp getApp() {
		return sApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
	}
}
