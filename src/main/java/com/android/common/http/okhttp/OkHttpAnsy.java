package com.android.common.http.okhttp;

import android.content.Context;

import com.android.common.http.HttpConfig;
import com.android.common.http.HttpHandler;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 新网络栈：OkHttp 异步请求，结果经 JsonObjectCallback 以消息交给 HttpHandler。
 * 每个请求都带上 HttpConfig 的公共头部。
 */
public class OkHttpAnsy {

	private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

	private static final OkHttpClient sClient = new OkHttpClient.Builder()
			.connectTimeout(HttpConfig.CONNECTIONTIMEOUT, TimeUnit.MILLISECONDS)
			.readTimeout(HttpConfig.READTIMEOUT, TimeUnit.MILLISECONDS)
			.build();

	private static OkHttpAnsy sInstance;

	private OkHttpAnsy() {
	}

	public static synchronized OkHttpAnsy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OkHttpAnsy();
		}
		return sInstance;
	}

	private static Request.Builder request(String url, Map<String, String> headers) {
		Request.Builder builder = new Request.Builder().url(url);
		synchronized (HttpConfig.clientHeaderMap) {
			addHeaders(builder, HttpConfig.clientHeaderMap);
		}
		addHeaders(builder, headers);
		return builder;
	}

	private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					builder.header(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	private static void enqueue(Request.Builder builder, HttpHandler handler) {
		sClient.newCall(builder.build()).enqueue(new JsonObjectCallback(handler));
	}

	private static Map<String, String> tokenHeader(String token) {
		Map<String, String> headers = new java.util.HashMap<String, String>();
		if (token != null) {
			headers.put("token", token);
		}
		return headers;
	}

	public static void doGet(String url, HttpHandler handler) {
		doGet(url, handler, null);
	}

	public static void doGet(String url, HttpHandler handler, Map<String, String> headers) {
		enqueue(request(url, headers), handler);
	}

	/**
	 * params 作查询参数，token 放在 token 头部
	 */
	public void doGet(String url, HttpHandler handler, Map<String, ?> params, String token) {
		HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		enqueue(request(urlBuilder.build().toString(), tokenHeader(token)), handler);
	}

	private static FormBody form(Map<String, ?> params) {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					form.add(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return form.build();
	}

	public void doPost(String url, Map<String, String> params, HttpHandler handler) {
		doPost(url, params, handler, null);
	}

	public void doPost(String url, Map<String, String> params, HttpHandler handler, Map<String, String> headers) {
		enqueue(request(url, headers).post(form(params)), handler);
	}

	public void doPost(String url, String token, Map<String, ?> params, HttpHandler handler) {
		enqueue(request(url, tokenHeader(token)).post(form(params)), handler);
	}

	public void doPostJson(String url, String json, HttpHandler handler) {
		doPostJson(url, json, handler, null);
	}

	public void doPostJson(String url, String json, HttpHandler handler, Map<String, String> headers) {
		enqueue(request(url, headers).post(RequestBody.create(JSON_TYPE, json == null ? "" : json)), handler);
	}
}
