package com.android.custom.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** 两条消息相隔不到一分钟时只显示前一条的时间 */
	private static final long ONE_MINUTE = 60 * 1000;

	private StringUtil() {
	}

	/**
	 * 聊天时间："HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this year, else
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String getChatTime(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar sent = Calendar.getInstance();
		sent.setTimeInMillis(millis);
		String pattern;
		if (now.get(Calendar.YEAR) != sent.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) == sent.get(Calendar.DAY_OF_YEAR)) {
			pattern = "HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) - sent.get(Calendar.DAY_OF_YEAR) == 1) {
			pattern = "'昨天' HH:mm";
		} else {
			pattern = "MM-dd HH:mm";
		}
		return TimeUtil.formatDate(millis, pattern);
	}

	/**
	 * 如果上一条与本条消息相隔不到1分钟则返回true（不显示时间）. Reads each message's "sentTime"
	 * (epoch milliseconds, a number or its text). The first message, or a position of -1, has no
	 * previous one and gives false.
	 */
	public static boolean isInPreMinute(List<Map<String, Object>> chatList, int position) {
		if (position <= 0) {
			return false;
		}
		long sentTime = toMillis(chatList.get(position).get("sentTime"));
		long preSentTime = toMillis(chatList.get(position - 1).get("sentTime"));
		return Math.abs(sentTime - preSentTime) < ONE_MINUTE;
	}

	private static long toMillis(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value == null || "".equals(value.toString())) {
			return 0;
		}
		return Long.parseLong(value.toString());
	}

	/**
	 * The value under key as text; null when the map is null or has no such value.
	 */
	public static String getContent(Map<String, Object> map, String key) {
		if (map == null || map.get(key) == null) {
			return null;
		}
		return map.get(key).toString();
	}

	/**
	 * Today as "yyyy-MM-dd", kept as the day of the last login.
	 */
	public static String getCurrentDate() {
		return TimeUtil.formatDate(new Date(), "yyyy-MM-dd");
	}

	/**
	 * 汉字转拼音, the same conversion as ChineseSpelling.
	 */
	public static String cn2py(String chs) {
		return ChineseSpelling.getInstance().getHanYuPinYin(chs);
	}
}
