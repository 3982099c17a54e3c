/* Stand-in for okhttputils' OkHttpUtils (com.zhy:okhttputils, a helper over OkHttp 3): request
 * builders over one real OkHttpClient; async results come on the main Looper. */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static Handler main;

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public static PostStringBuilder postString() {
		return new PostStringBuilder();
	}

	/** Stand-in internal: the client the requests run on. */
	public static OkHttpClient client() {
		return CLIENT;
	}

	/** Stand-in internal: runs r on the main Looper. */
	public static synchronized void onMain(Runnable r) {
		if (main == null) {
			main = new Handler(Looper.getMainLooper());
		}
		main.post(r);
	}
}
