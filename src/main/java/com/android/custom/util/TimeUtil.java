package com.android.custom.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtil {

	/**
	 * Text of a date and time as getDateTime writes it and getCalendarByInintData reads it, e.g.
	 * "2024-03-09 14:05"; DateTimePickDialogUtil takes and gives back times in this form.
	 */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

	private TimeUtil() {
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String formatDate(long millis, String pattern) {
		return formatDate(new Date(millis), pattern);
	}

	/**
	 * Epoch milliseconds, the base of the server's times such as a reminder's "dateAlert".
	 */
	public static long getCurrentUtcTime() {
		return System.currentTimeMillis();
	}

	public static String getDateTime(Date date) {
		return formatDate(date, DATE_TIME);
	}

	/**
	 * Reads text written by getDateTime. Text in another form leaves the calendar at the current
	 * time.
	 */
	public static Calendar getCalendarByInintData(String initDateTime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * A configured time of day, "HH:mm" or "HH:mm:ss", as epoch milliseconds of today, e.g. "08:30"
	 * gives today 08:30:00.000.
	 */
	public static long getLocationTime(String configTime) {
		String[] parts = configTime.trim().split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
		calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * True when the birthday, "yyyy-MM-dd" (a time after it is ignored) or "MM-dd", falls on
	 * today's month and day.
	 */
	public static boolean judgeIsBirthDay(String birthDay) {
		String[] parts = birthDay.trim().split("\\D+");
		if (parts.length < 2) {
			return false;
		}
		int first = parts.length >= 3 ? 1 : 0;
		int month = Integer.parseInt(parts[first]);
		int day = Integer.parseInt(parts[first + 1]);
		Calendar today = Calendar.getInstance();
		return month == today.get(Calendar.MONTH) + 1 && day == today.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Epoch milliseconds as local date and time, in the form getDateTime writes.
	 */
	public static String utc2Time(long millis) {
		return formatDate(millis, DATE_TIME);
	}
}
