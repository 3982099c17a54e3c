/*
 * Android Handler that also serves as the HTTP listener; every callback is an empty default that
 * subclasses override.
 */
package com.android.common.http;

import android.os.Handler;
import android.os.Message;

public class HttpHandler extends Handler implements IHttpListener {
	
	public HttpHandler(){
		super();
	}

	@Override
	public void onHttpRequest() {
		
	}
     /**
      * 处理异步链接成功返回的结果
      * @param task :task处理任务
      */
	@Override
	public void onHttpResponse(BaseUserTask task) {
	}

	/**
	 * OkHttp 回调没有 task，同样结束请求
	 */
	public void onHttpResponse() {
		// The no-argument form passes null, so overrides of onHttpResponse(BaseUserTask) must
		// accept a null task.
		onHttpResponse(null);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
	

}
