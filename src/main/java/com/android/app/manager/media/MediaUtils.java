package com.android.app.manager.media;

import java.util.Locale;

public class MediaUtils {

	/**
	 * 毫秒转为播放时间文字：不足一小时 "mm:ss"，否则 "h:mm:ss"。
	 */
	public static String stringForTime(long timeMs) {
		long totalSeconds = timeMs / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
