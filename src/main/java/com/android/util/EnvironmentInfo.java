package com.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

public class EnvironmentInfo {

	/**
	 * 剩余空间下限（字节）
	 */
	private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * path 所在存储的可用空间是否高于下限
	 */
	public static boolean hasEnoughSpace(String path) {
		File file = new File(path);
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		return file != null && file.getUsableSpace() > MIN_FREE_SPACE;
	}

	public static class SdkUtil {
		public static boolean hasHoneycombMR1() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
		}
	}
}
