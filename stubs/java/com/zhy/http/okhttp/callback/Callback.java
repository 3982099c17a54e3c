/* Stand-in for okhttputils' Callback: turns the response into T in the background, then reports
 * onResponse or onError (and inProgress while loading) on the main Looper. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
	public abstract T parseNetworkResponse(Response response, int id) throws Exception;

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(T response, int id);

	/** progress: 0..1 of total bytes. */
	public void inProgress(float progress, long total, int id) {
	}
}
