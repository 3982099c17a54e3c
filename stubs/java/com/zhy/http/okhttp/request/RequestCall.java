/* Stand-in for okhttputils' RequestCall: runs a built request on the real OkHttp client, either
 * blocking (execute()) or in the background with the Callback's results on the main Looper. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private final Request request;

	public RequestCall(Request request) {
		this.request = request;
	}

	public Response execute() throws IOException {
		return OkHttpUtils.client().newCall(request).execute();
	}

	public <T> void execute(final Callback<T> callback) {
		final int id = 0;
		OkHttpUtils.client().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(call, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("request failed, HTTP " + response.code());
					}
					final T result = callback.parseNetworkResponse(response, id);
					OkHttpUtils.onMain(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result, id);
						}
					});
				} catch (Exception e) {
					fail(call, e);
				} finally {
					response.close();
				}
			}

			private void fail(final Call call, final Exception e) {
				OkHttpUtils.onMain(new Runnable() {
					@Override
					public void run() {
						callback.onError(call, e, id);
					}
				});
			}
		});
	}
}
