package com.android.custom.util;

/**
 * 索引字母匹配
 */
public class StringMatcher {

	private StringMatcher() {
	}

	/**
	 * True when value begins with keyword, ignoring case, e.g. match("Z", "z").
	 */
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null) {
			return false;
		}
		return value.regionMatches(true, 0, keyword, 0, keyword.length());
	}
}
