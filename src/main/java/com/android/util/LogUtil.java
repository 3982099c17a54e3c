package com.android.util;

import android.util.Log;

/**
 * 带 tag 的日志工具，与 MyLog 同一级别过滤
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (MyLog.MyLogManager.isLoggable(MyLog.MyLogManager.Level.DEBUG)) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (MyLog.MyLogManager.isLoggable(MyLog.MyLogManager.Level.ERROR)) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
