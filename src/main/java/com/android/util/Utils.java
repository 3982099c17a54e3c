package com.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;

public class Utils {

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.e(e);
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 版本号以字符串返回（调用方 Integer.parseInt 作数据库版本）
	 */
	public static String getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return String.valueOf(info == null ? 1 : info.versionCode);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * 图片 url 对应的缓存文件名
	 */
	public static String getImgName(String url) {
		return new Md5Util().md5CodeCommon(url);
	}

	/**
	 * 对象转为 JSON 字节存库；读取方以 JSON.parseObject 还原
	 */
	public static byte[] serialIn(Object object) {
		return JSON.toJSONBytes(object);
	}
}
