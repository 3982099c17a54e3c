package com.android.custom.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtil {

	private DeviceUtil() {
	}

	/** 品牌 */
	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/** 型号 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** 系统版本 */
	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Built from the build properties, so it needs no permission and stays the same for one
	 * device and system build.
	 */
	public static String getDeviceId() {
		String hardware = Build.BRAND + Build.MODEL + Build.DEVICE + Build.BOARD + Build.HARDWARE;
		return new UUID(Build.FINGERPRINT.hashCode(), hardware.hashCode()).toString();
	}

	/** Settings.Secure.ANDROID_ID of this device and app signing key. */
	public static String getDeviceUniqueId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 分辨率, e.g. "1080*1920" */
	public static String getDevicePixel(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	/** "WIFI", "2G" to "5G", or "" without a connection. */
	public static String getNetworkType(Context context) {
		int type = NetWorkUtils.getAPNType(context);
		if (type == NetWorkUtils.NETTYPE_NONE) {
			return "";
		}
		return type == NetWorkUtils.NETTYPE_WIFI ? "WIFI" : type + "G";
	}

	/** 运营商名称; "" without a SIM. */
	public static String getSimOperatorName(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimOperatorName();
	}
}
