/*
 * Receives an OkHttp call's outcome and forwards it as a message to an HttpHandler. The
 * constructor calls onHttpRequest as soon as the callback is built, and each notify method ends
 * with onHttpResponse. On a response, any Access-Token header is stored in HttpConfig under two
 * header names. The body is then parsed as a JSON map and posted as TASK_NOTIFY_DATA_RESPONSE. A
 * transport failure posts TASK_NOTIFY_TASK_ERROR_FAIL with a null object.
 */
package com.android.common.http.okhttp;

import com.alibaba.fastjson.JSON;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpHandler;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class JsonObjectCallback implements Callback {

	private HttpHandler httpHandler;

	public static final int TASK_NOTIFY_DATA_RESPONSE = 1;
	public static final int TASK_NOTIFY_TASK_ERROR_FAIL = 5;
 

	public JsonObjectCallback(HttpHandler handler) {
		httpHandler = handler;
		// Fires at construction, before the call is enqueued, so building the callback already
		// counts as starting a request.
		httpHandler.onHttpRequest();
	}

	@Override
	public void onFailure(Call call, IOException e) {
		notifyUIObject(TASK_NOTIFY_TASK_ERROR_FAIL, null);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		Map<String, Object> mapRes;
        for(String name:response.headers().names()){
            // Token values are masked in the log while the other headers print in full.
            MyLog.d("header:"+name + " = " + ("Access-Token".equalsIgnoreCase(name) ? "***" : response.headers().get(name)));
            if("Access-Token".equalsIgnoreCase(name)){
                // 缓存Access-Token
				String token = response.headers().get(name);
				// The same token is registered under both "Access-Token" and "token", so later
				// requests carry it under either name.
				HttpConfig.addHeader("Access-Token",token);
				HttpConfig.addHeader("token",token);
            }
        }
		String json = response.body().string();
		// With an empty body nothing is posted and onHttpResponse is not called for this request.
		if (!"".equals(json)) {
			try {
				mapRes = JSON.parseObject(json, Map.class);
				onReturnData(mapRes);
			} catch (Exception e) {
				// A body that is not a JSON object still yields a data response, carrying an empty
				// map instead of an error.
				onReturnData(ObjectFactory.newHashMap());
			}
		}

	}

	protected void onReturnData(Object obj) {
 
		notifyUIObject(TASK_NOTIFY_DATA_RESPONSE, obj);
	}
 
	public void notifyUIObject(int type, Object obj) {
		MyLog.d("Task END...----....---....---->>>>notifyUI Object");

		if (httpHandler != null) {
			// Skips posting when a message of this type and object is already queued, but
			// onHttpResponse below still runs.
			if (!httpHandler.hasMessages(type, obj)) {
				httpHandler.sendMessage(httpHandler.obtainMessage(type, obj));
			}
			httpHandler.onHttpResponse();
		}
	}

	public void notifyUIObjectDelay(int type, Object obj) {
		MyLog.d("Task END...----....---....---->>>>notifyUI Object Delay"+obj);
 
		if (httpHandler != null) {
			if (!httpHandler.hasMessages(type, obj)) {
				// Same as notifyUIObject except delivery is postponed by 200 ms.
				httpHandler.sendMessageDelayed(
						httpHandler.obtainMessage(type, obj), 200);
			}
			httpHandler.onHttpResponse();
		}
	}

}
