/*
 * Uploads the file at imgUrl to uploadUri as a multipart FileBody and posts the parsed JSON reply
 * to an HttpHandler. run calls upload and sends any failure to exceptionHandle. That method pauses
 * one second after I/O errors, maps status 700 and 402 to their own messages, and otherwise
 * reports either an HTTP-response error (16, then 11) or a general failure (5). notifyUIObject
 * drops a message when a matching one is already queued.
 */
package com.android.common.http.task;

import com.alibaba.fastjson.JSON;
import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpConnection;
import com.android.common.http.HttpController;
import com.android.common.http.HttpHandler;
import com.android.util.MyLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.mime.content.FileBody;

public class UploadTask extends BaseUserTask implements Runnable {

	private HttpHandler httpHandler = null;
	private String imgUrl = "";
	private String uploadUri = "";
	private int _retryTimes = 0;
	private boolean isShow = true;

	/**
	 * Used only as a wait target; no code in this class notifies it, so the wait ends after its
	 * timeout or on interrupt.
	 */
	private Object lock = new Object();

	public UploadTask(HttpHandler handler, String imgUrl, String uploadUri) {
		this.httpHandler = handler;
		this.imgUrl = imgUrl;
		this.uploadUri = uploadUri;
	}

	@Override
	public void run() {

		try {

			upload();

		} catch (HttpResponseException e) {

			exceptionHandle("HttpResponseException", e);

		} catch (ClientProtocolException e) {

			exceptionHandle("ClientProtocolException", e);

		} catch (IOException e) {

			exceptionHandle("IOException", e);

		}

	}

	private void upload() throws HttpResponseException,
			ClientProtocolException, IOException {

		MyLog.i("=======upload file========");

		Map<String, Object> map = null;

		File upFile = new File(imgUrl);

		byte[] resultByte = HttpConnection.getHttpConnection().doUpload(
				this.uploadUri, new FileBody(upFile));

		// An empty or null reply posts a null map with what 1.
		if (resultByte != null && resultByte.length > 0) {
			// fastjson turns the raw response bytes straight into an untyped Map.
			map = (Map) JSON.parseObject(resultByte, Map.class);
		}
		onReturnData(map);

	}

	@Override
	public void notifyUIObject(int what, Object obj) {

		// Handler matches obj by identity, and a null obj matches any queued message with the same
		// what, so a second null-payload notice of one kind is dropped while the first is still
		// queued.
		if (httpHandler != null && !httpHandler.hasMessages(what, obj)) {
			httpHandler.sendMessage(httpHandler.obtainMessage(what, obj));
		}
	}

	@Override
	public void notifyUIObjectDelay(int what, Object obj) {
	}

	@Override
	protected void exceptionHandle(String what, Exception e) {

		MyLog.e("EXCEPTION catch : " + what + ","
				+ e.getLocalizedMessage());
		MyLog.e(e);
		MyLog.e("EXCEPTION url : " + this.uploadUri);

		// wait a second after an I/O failure
		if (what.equals("IOException")) {

			synchronized (lock) {
				try {
					lock.wait(1000);
				} catch (InterruptedException e1) {

					e1.printStackTrace();
				}
			}
		}

		if ("HttpResponseException".equals(what)
				&& e instanceof HttpResponseException) {
			HttpResponseException ee = (HttpResponseException) e;

			// Status 700 posts what 17 and 402 posts what 0; both return early and skip the
			// general error reporting below.
			if (ee.getStatusCode() == 700) {

				notifyUIObject(17, null);
				return;
			}
			if (ee.getStatusCode() == 402) {
				notifyUIObject(0, null);
				return;
			}
		}

		if (_retryTimes < 0) {

			_retryTimes++;

			MyLog.e("[*retry task , submit to controller");
			HttpController.getInstance().processErrorTaskRetry(this);

		} else {

			if ("HttpResponseException".equals(what)
					&& e instanceof HttpResponseException) {

				// The handler receives what 16 and the onHttpResponse callback before what 11 is
				// posted.
				httpResponseError();
				notifyUIObject(11, null);
			} else {
				MyLog.e("TASK_NOTIFY_TASK_ERROR_FAIL");
				notifyUIObject(5, null);
			}

		}
	}

	@Override
	protected void onReturnData(Object result) {

		notifyUIObject(1, result);
	}

	@Override
	protected void onSaveCacheAndReturnData(Object result) {
	}

	@Override
	protected void onUpdateCache(Object result) {
	}

	@Override
	protected boolean onPreExecuteCheckCache() {

		return false;
	}

	public void httpResponseError() {
		if (httpHandler != null) {
			httpHandler.sendEmptyMessage(16);
			httpHandler.onHttpResponse(this);
		}
	}

	/**
	 * The request callback fires only while isShow is true, which is the default.
	 */
	public void notifyHttpReqestingListener() {

		if (isProcessDialogShow()) {

			if (httpHandler != null) {
				httpHandler.onHttpRequest();
			}
		}
	}

	@Override
	public void execute() {

	}

	public void setProcessDialogShow(boolean isShowDialog) {
		this.isShow = isShowDialog;
	}

	public boolean isProcessDialogShow() {
		return isShow;
	}

}
