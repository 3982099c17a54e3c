package com.android.util;

import java.util.List;
import java.util.Map;

/**
 * Map 取值工具：缺失的键得到 ""、-1、false、空 Map 或空 List，不返回 null
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MapUtil {

	private static Object get(Map map, String key) {
		return map == null ? null : map.get(key);
	}

	public static String getString(Map map, String key) {
		Object value = get(map, key);
		return value == null ? "" : String.valueOf(value);
	}

	public static int getInt(Map map, String key) {
		return (int) getLong(map, key);
	}

	public static long getLong(Map map, String key) {
		Object value = get(map, key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return (long) Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static double getDouble(Map map, String key) {
		Object value = get(map, key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static boolean getBoolean(Map map, String key) {
		Object value = get(map, key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return "true".equalsIgnoreCase(String.valueOf(value).trim());
	}

	public static <K, V> Map<K, V> getMap(Map map, String key) {
		Object value = get(map, key);
		return value instanceof Map ? (Map<K, V>) value : ObjectFactory.<K, V>newHashMap();
	}

	public static <T> List<T> getList(Map map, String key) {
		Object value = get(map, key);
		return value instanceof List ? (List<T>) value : ObjectFactory.<T>newArrayList();
	}
}
