package com.android.util;

import android.util.Log;

/**
 * 按级别过滤的日志工具，级别由 AppConfig.initLogLevel() 设置
 */
public class MyLog {

	private static final String TAG = "MyLog";

	public static void d(String msg) {
		if (MyLogManager.isLoggable(MyLogManager.Level.DEBUG)) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (MyLogManager.isLoggable(MyLogManager.Level.INFO)) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (MyLogManager.isLoggable(MyLogManager.Level.ERROR)) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void e(Throwable e) {
		if (MyLogManager.isLoggable(MyLogManager.Level.ERROR)) {
			Log.e(TAG, String.valueOf(e), e);
		}
	}

	public static boolean isDebug() {
		return MyLogManager.isLoggable(MyLogManager.Level.DEBUG);
	}

	public static class MyLogManager {

		/**
		 * 由低到高；NONE 关闭全部日志
		 */
		public enum Level {
			DEBUG, INFO, ERROR, NONE
		}

		private static Level sLevel = Level.ERROR;

		public static void setLevel(Level level) {
			sLevel = level;
		}

		static boolean isLoggable(Level level) {
			return level.ordinal() >= sLevel.ordinal();
		}
	}
}
