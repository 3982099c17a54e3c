package com.android.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.framework.global.CommonTag;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 启动 Activity 并以一个 extra 传递数据 Map
 */
public class IntentUtil {

	public static void startActivity(Context context, Class<?> clazz) {
		startActivity(context, clazz, null);
	}

	public static void startActivity(Context context, Class<?> clazz, Map<String, ?> data) {
		startActivity(context, clazz, data, false);
	}

	/**
	 * clearTop：目标界面已在栈中时回到它并关闭其上的界面（如编辑完群后回到聊天室）
	 */
	public static void startActivity(Context context, Class<?> clazz, Map<String, ?> data, boolean clearTop) {
		Intent intent = new Intent(context, clazz);
		setData(intent, data);
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> clazz, Map<String, ?> data, int requestCode) {
		Intent intent = new Intent(activity, clazz);
		setData(intent, data);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 原 Map 可序列化时直接放入，getData 取回的是同一个对象
	 */
	public static void setData(Intent intent, Map<String, ?> data) {
		if (data != null) {
			intent.putExtra(CommonTag.GLOBAL_BUNDLE,
					data instanceof Serializable ? (Serializable) data : new HashMap<String, Object>(data));
		}
	}

	public static Object getData(Intent intent) {
		return intent == null ? null : intent.getSerializableExtra(CommonTag.GLOBAL_BUNDLE);
	}
}
