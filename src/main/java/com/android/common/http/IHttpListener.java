package com.android.common.http;

/**
 * 请求开始 / 结束的回调
 */
public interface IHttpListener {

	void onHttpRequest();

	void onHttpResponse(BaseUserTask task);
}
