/*
 * Downloads a URL to a local file on an AsyncTask and reports the outcome through the Handler
 * given to setHandler. Bytes are written to "<path>.tmp", and the target path is only produced by
 * renaming that file after the whole stream has been read. Progress percentages go, on the UI
 * thread, to whichever progress bar, text view, dialog and listener are set. The outcome arrives
 * as a message whose what is WHAT_DOWNLOAD_DONE and whose arg1 is the success or fail code, so
 * setHandler must be called before a download starts.
 */
package com.android.custom.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.custom.MainApp;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {
	/**
	 * These two codes travel in arg1 of the outcome message; WHAT_DOWNLOAD_DONE is always its
	 * what.
	 */
	public static final int DOWNLOAD_SUCCESS_CODE = 1;
	public static final int DOWNLOAD_FAIL_CODE = 2;
	public static final int WHAT_DOWNLOAD_DONE = 0x003;
	
	private OnDownlaodListener listener;
	private ProgressDialog prgDialog;
	private ProgressBar fileProgress;
	private TextView percentProgress;
	private Handler mHandler;
	/**
	 * An empty value means the response's content type is not checked.
	 */
	private String contentTypeStr = "";
	/**
	 * Read once when the object is built, so MainApp must already be set up before a DownloadUtil
	 * is created.
	 */
	private String downloadFail = MainApp.getApp().getResources().getString(R.string.file_download_fail);

	public DownloadUtil() {
		super();
	}

	/**
	 * This overload leaves contentTypeStr as it was, so a content type set by an earlier call on
	 * the same object still applies.
	 */
	public void downloadFile(String filePath, String RequestURL,
			ProgressBar fileProgress, TextView percentProgress) {
		this.fileProgress = fileProgress;
		this.percentProgress = percentProgress;
		new DownloadFileTask(filePath, RequestURL).execute();
	}

	/**
	 * The server's Content-Type must contain contentType, e.g. "application/pdf" accepts
	 * "application/pdf; charset=binary"; pass "" to skip the check.
	 */
	public void downloadFile(String filePath, String RequestURL,
			ProgressDialog prgDialog,String contentType) {
		this.prgDialog = prgDialog;
		this.contentTypeStr = contentType;
		new DownloadFileTask(filePath, RequestURL).execute();
	}
	
	private class DownloadFileTask extends AsyncTask<Void, Integer, Void> {

		private String filePath;
		private String RequestURL;
		private long totalSize;
		
		private String filePathTemp;
		
		public DownloadFileTask(String filePath, String RequestURL) {
			this.filePath = filePath;
			// Data goes to a sibling ".tmp" file first, e.g. "a/b.apk" downloads into
			// "a/b.apk.tmp".
			filePathTemp = filePath + ".tmp";
			this.RequestURL = RequestURL;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			InputStream input = null;
			OutputStream fileOut = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(RequestURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				
				// A wrong content type or non-200 status posts a failure and ends the download.
				if(!"".equals(contentTypeStr)&&!connection.getContentType().contains(contentTypeStr)){
					sendMessage(DOWNLOAD_FAIL_CODE,downloadFail);
					return null;
				}
				
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					sendMessage(DOWNLOAD_FAIL_CODE,downloadFail);
					return null;
				}
				
				// getContentLength gives -1 when the length is unknown; the download still
				// proceeds but no progress is published.
				int fileLength = connection.getContentLength();
				
				// download the file
				input = connection.getInputStream();
				fileOut = new FileOutputStream(filePathTemp);
			
				byte data[] = new byte[4096];
				long total = 0;
				int readThis = 0;
				
				while ((readThis = input.read(data)) != -1) {
					// Cancellation is checked once per chunk of up to 4096 bytes; on cancel a
					// failure is reported and the partial .tmp file stays where it is.
					if (isCancelled()) {
						input.close();
						sendMessage(DOWNLOAD_FAIL_CODE,downloadFail);
						return null;
					}else{
					total += readThis;
					if (fileLength > 0)
					{
						// The product is computed as a long before dividing, e.g. 1024 of 4096
						// bytes gives 1024*100/4096 = 25.
						publishProgress((int) (total * 100 / fileLength));
					}
					fileOut.write(data, 0, readThis);
				}
				}
				File fileTemp = new File(filePathTemp);
				File file = new File(filePath);
				fileTemp.renameTo(file);//下载完成重命名
				sendMessage(DOWNLOAD_SUCCESS_CODE,downloadFail);
			} catch (Exception e) {
				// Any exception, such as a malformed URL or an I/O error, is reported as a
				// failure.
				sendMessage(DOWNLOAD_FAIL_CODE,downloadFail);
			} finally {
				// Both streams are closed on every path, and the connection is disconnected after
				// them.
				try {
					if (fileOut != null) {
						fileOut.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}

		/**
		 * 更新下载进度
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread; each target is optional, and only the ones that are set get
			// updated.
			if (fileProgress != null) {
				fileProgress.setProgress(progress[0]);
			}
			if (prgDialog != null) {
				prgDialog.setProgress(progress[0]);
			}
			if(percentProgress != null) {
				percentProgress.setText(progress[0] + "%");
			}
			if (listener != null) 
			{
				listener.process(progress[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}
	
	/**
	 * 发送修改消息
	 * @param whatDownloadDone
	 * @param returnContent
	 */
	private void sendMessage(int whatDownloadDone,String returnContent) {
		Message msg = Message.obtain();
		msg.arg1 = whatDownloadDone;
		msg.obj = returnContent;
		msg.what = WHAT_DOWNLOAD_DONE;
		// mHandler delivers the message on its own thread, so the caller's Handler decides where
		// the outcome is handled.
		mHandler.sendMessage(msg);
	}
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	public void setOnDownlaodListener(OnDownlaodListener listener) {
		this.listener = listener;
	}
	
	public interface OnDownlaodListener {
		void process(int progress);
	}
}
