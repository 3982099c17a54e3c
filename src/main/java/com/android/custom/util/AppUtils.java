package com.android.custom.util;

import android.content.Context;

/**
 * 应用信息
 */
public class AppUtils {

	private AppUtils() {
	}

	/**
	 * The label the launcher shows for this app.
	 */
	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
