package com.android.custom.util;

import android.content.Context;

/**
 * dp、sp 与像素换算。Results are rounded to the nearest pixel.
 */
public class DensityUtil {

	private DensityUtil() {
	}

	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static float px2dp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return pxValue / scale;
	}
}
