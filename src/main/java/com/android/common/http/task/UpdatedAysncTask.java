/*
 * Downloads the file at url into apkPath on a background thread and reports progress and the
 * result through a UI Handler. execute hands the task to HttpController, and run does the work: it
 * opens a GET connection, follows one 301, 302 or 303 redirect by hand, streams the body into the
 * file, and posts progress maps as message 10 and the finished File as message 1. The page cancels
 * by clearing the handler, which makes run delete the partial file at the next chunk. Caught
 * exceptions end as status message 2.
 */
package com.android.common.http.task;

import android.os.Handler;

import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpConnection;
import com.android.common.http.HttpController;
import com.android.util.IoUtil;
import com.android.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class UpdatedAysncTask extends BaseUserTask implements Runnable {

	/** set to null by the page that cancels the download, which stops it */
	private volatile Handler _uiHandler = null;
	/**
	 * Overwritten in run from Content-Length, so a value given through setTotalLength is replaced
	 * once reading starts; it is -1 when the server sends no length.
	 */
	private long totalLength = 0;
	private boolean isSetLength = false;
	public static final String PROGRESS = "progress";
	public static final String TOTALLENGTH = "totalLength";
	public String url = "";
	private String apkPath = "";

	public UpdatedAysncTask(String url, String apkPath) {
		super();
		this.url = url;
		this.apkPath = apkPath;
	}

	public void set_uiHandler(Handler _uiHandler) {
		this._uiHandler = _uiHandler;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
		isSetLength = true;
	}

	/**
	 * A null handler silently drops the message, so a cancelled page receives nothing further.
	 */
	@Override
	public void notifyUIObject(int what, Object obj) {
		if (_uiHandler != null) {
			_uiHandler.sendMessage(_uiHandler.obtainMessage(what, obj));
		}
	}

	/**
	 * The result reaches the UI as message 1, 300 ms later, via notifyUIObjectDelay.
	 */
	@Override
	protected void onReturnData(Object result) {

		notifyUIObjectDelay(1, result);
	}

	@Override
	public void run() {

		HttpURLConnection httpConnection = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;

		MyLog.d("::::::::range:" + url);

		try {
			if (url == null || "".equals(url)) {
				return;
			}

			long temLen = 0;

			// If the target file cannot be prepared, the task ends without sending the UI any
			// message.
			if (!IoUtil.createFile(apkPath)) {
				return;
			}

			File file = new File(apkPath);
			file.createNewFile();
			// Opened once, before the loop, so a later attempt writes after any bytes already
			// written.
			fos = new FileOutputStream(file);

			// retries until an input stream is obtained
			for (;;) {

				URL fileWritUrl = new URL(url);
				HttpURLConnection httpConn = (HttpURLConnection) fileWritUrl
						.openConnection();
				httpConn.setInstanceFollowRedirects(true);
				HttpURLConnection.setFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.setDoOutput(false);
				httpConn.setConnectTimeout(10 * 1000);
				httpConn.setReadTimeout(10 * 1000);
				httpConn.setRequestProperty("Connection", "Keep-Alive");
				httpConn.setRequestProperty("Charset", "UTF-8");

				// getResponseCode sends the request; codes other than 200 and the three redirects
				// still fall through to reading the body.
				int status = httpConn.getResponseCode();

				boolean redirect = false;
				if (status != HttpURLConnection.HTTP_OK) {
					if (status == HttpURLConnection.HTTP_MOVED_TEMP
							|| status == HttpURLConnection.HTTP_MOVED_PERM
							|| status == HttpURLConnection.HTTP_SEE_OTHER) {
						redirect = true;
					}
				}

				if (redirect) {

					// follow the redirect manually, passing on the cookies
					String newUrl = httpConn.getHeaderField("Location");
					String cookies = httpConn
							.getHeaderField("Set-Cookie");

					// The new connection keeps default settings; only the Cookie header is copied
					// over.
					httpConn = (HttpURLConnection) new URL(newUrl)
							.openConnection();
					httpConn.setRequestProperty("Cookie", cookies);

				}

				inputStream = HttpConnection.getHttpConnection()
						.getInputStream(httpConn, temLen);

				// Read from the connection actually used, after any redirect.
				totalLength = httpConn.getContentLength();

				if (inputStream != null) {

					int chunkSize = 1024 * 40;

					byte[] buffer = new byte[chunkSize];

					int dataSize_read = 0;

					// Each read fills at most the 40 KB buffer.
					while ((dataSize_read = inputStream.read(buffer)) != -1) {
						if (_uiHandler == null) { // cancelled: the part written so far goes
							file.delete();
							return;
						}

						fos.write(buffer, 0, dataSize_read);
						fos.flush();

						temLen += dataSize_read;

						if (temLen < totalLength) {
							publishProgress(temLen);
						}

					}

					publishProgress(temLen);

					MyLog.i("update is completed!");
					onReturnData(file);
					break;

				} else {
					// A null result is reported for each attempt that yields no stream, before the
					// loop tries again.
					onReturnData(null);
				}
			}
		} catch (HttpResponseException e) {

			exceptionHandle("HttpResponseException", e);

		} catch (ClientProtocolException e) {

			exceptionHandle("ClientProtocolException", e);

		} catch (IOException e) {

			exceptionHandle("IOException", e);

		}
		catch (NullPointerException e) {
			exceptionHandle("NullPointerException", e);

		} finally {

			if (httpConnection != null) {
				httpConnection.disconnect();
			}

			try {
				if (fos != null) {
					fos.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException _java_err) {
				MyLog.e(_java_err);
			}
		}
	}

	/**
	 * Both numbers travel as strings, e.g. progress "40960" and totalLength "100000".
	 */
	private void publishProgress(long len) {

		if (_uiHandler != null) {

			Map<String, String> data = new HashMap<String, String>();
			data.put(PROGRESS, len + "");
			data.put(TOTALLENGTH, totalLength + "");

			notifyUIObject(10, data);
		}
	}

	public void notifyUIStatus(int what) {

		MyLog.d("Task END...----....---....---->>>>notifyUI Status" + what);
		// Skipping a status already queued collapses repeated failures into one message.
		if (_uiHandler != null && !_uiHandler.hasMessages(what)) {
			_uiHandler.sendEmptyMessage(what);
		}
	}

	@Override
	protected void onSaveCacheAndReturnData(Object result) {
	}

	@Override
	protected void onUpdateCache(Object result) {
	}

	@Override
	public void notifyUIObjectDelay(int what, Object obj) {
		if (_uiHandler != null) {
			_uiHandler.sendMessageDelayed(_uiHandler.obtainMessage(what, obj),
					300);
		}
	}

	@Override
	protected void exceptionHandle(String what, Exception e) {
		MyLog.e("...---...--->>>>EXCEPTION catch : what = " + what);
		notifyUIStatus(2);
	}

	@Override
	public void execute() {
		HttpController.getInstance().executeTask(this);
	}

	@Override
	protected boolean onPreExecuteCheckCache() {

		return false;
	}

}
