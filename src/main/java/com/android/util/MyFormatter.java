package com.android.util;

import android.content.Context;
import android.text.format.Formatter;

public class MyFormatter {

	/**
	 * 字节数转为可读大小，如 "1.2 MB"
	 */
	public static String formateFileSize(Context context, long bytes) {
		return Formatter.formatFileSize(context, bytes);
	}
}
