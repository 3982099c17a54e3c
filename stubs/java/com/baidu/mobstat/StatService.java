/* Stand-in for Baidu Mobile Stat's StatService (an analytics cloud): page visits are only logged. */
package com.baidu.mobstat;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class StatService {
	public static void onResume(Activity activity) {
		Log.d("StatService", "onResume " + activity.getClass().getName());
	}

	public static void onResume(Fragment fragment) {
		Log.d("StatService", "onResume " + fragment.getClass().getName());
	}
}
