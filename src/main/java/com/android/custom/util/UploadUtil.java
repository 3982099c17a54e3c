/*
 * Uploads one file plus optional text fields as a multipart POST on an AsyncTask, and reports
 * every outcome as a Message to the handler set through setHandler. A path goes to the File
 * overload, which checks that the file exists and starts an UploadFileTask. The task builds the
 * body, sends it with a fresh client and posts percentage progress to the optional views. The
 * shared instance holds the handler and the views, so setHandler must come before any upload; each
 * result arrives with what WHAT_UPLOAD_DONE, the status code in arg1 and the text in obj.
 */
package com.android.custom.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.app.global.UrlData;
import com.android.common.http.HttpConfig;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 上传工具类
 *
 */
public class UploadUtil {
	/**
	 * Created lazily by getInstance; its handler and progress views serve every upload started
	 * from it.
	 */
	private static UploadUtil uploadUtil;
	public static String photopaths = "";
	/**
	 * Read by onProgressUpdate of any running task and never cleared, so a later three-argument
	 * upload keeps updating the last views passed in.
	 */
	private ProgressBar fileProgress;
	private TextView percentProgress;
	/**
	 * 上传成功
	 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/**
	 * 文件不存在
	 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/**
	 * 服务器出错
	 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	protected static final int WHAT_TO_UPLOAD = 1;
	/**
	 * Set as Message.what on every result message.
	 */
	protected static final int WHAT_UPLOAD_DONE = 2;

	private int readTimeOut = 10 * 1000;
	private int connectTimeout = 10 * 1000;
	private String fileNotExist;
	private String uploadFail;

	private Handler mHandler;

	/**
	 * Loads both failure texts from app resources once, so MainApp must already hold its
	 * application instance.
	 */
	public UploadUtil() {
		fileNotExist = MainApp.getApp().getResources().getString(R.string.file_not_exist);
		uploadFail = MainApp.getApp().getResources().getString(R.string.upload_fail);
	}

	/**
	 * The first call creates the instance; later calls return that same object.
	 */
	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public interface uploadProcessListener {

	}

	/**
	 * Stores the views on the shared instance before delegating, so progress for this upload goes
	 * to them.
	 */
	public void uploadFile(String filePath, String RequestURL, Map<String, String> param, ProgressBar fileProgress, TextView percentProgress) {
		this.fileProgress = fileProgress;
		this.percentProgress = percentProgress;
		uploadFile(filePath, RequestURL, param);
	}

	/**
	 * 上传文件
	 *
	 * @param filePath   要上传的文件路径
	 * @param RequestURL 服务器的路径
	 */
	public void uploadFile(String filePath, String RequestURL, Map<String, String> param) {
		// A null path is reported as a missing file, synchronously on the calling thread.
		if (filePath == null) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE,
					fileNotExist);
			return;
		}
		// With no network the task is never started and the result is a server error.
		if (!NetworkUtil.isConnected(MainApp.getApp())) {
			sendMessage(UPLOAD_SERVER_ERROR_CODE, uploadFail);
			return;
		}
		// Any exception while building the File or starting the task is reported as a missing
		// file.
		try {
			File file = new File(filePath);
			uploadFile(file, RequestURL, param);
		} catch (Exception e) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE,
					fileNotExist);
			e.printStackTrace();
		}
	}

	/**
	 * 上传文件
	 *
	 * @param file       要上传的文件
	 * @param RequestURL 服务器的路径
	 */
	public void uploadFile(final File file, final String RequestURL,
			final Map<String, String> param) {
		// A path to a file that does not exist ends here with the not-exists code.
		if ((file == null || !file.exists())) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, fileNotExist);
			return;
		}
		// Each call starts its own task, and the method returns without waiting for the request.
		new UploadFileTask(file, RequestURL, param).execute();
	}

	/**
	 * totalSize is set from the body length before the request is sent, so progress callbacks
	 * divide by the full size.
	 */
	private class UploadFileTask extends AsyncTask<Void, Integer, Void> {
		private File file;
		private String RequestURL;
		private Map<String, String> param;
		private long totalSize;

		public UploadFileTask(final File file, final String RequestURL,
				final Map<String, String> param) {
			this.file = file;
			this.RequestURL = RequestURL;
			this.param = param;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each upload gets a new client and connection manager.
			DefaultHttpClient httpClient = getClient();
			// Every entry of HttpConfig.clientHeaderMap is read when the request is sent and added
			// as a header.
			httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
				@Override
				public void process(HttpRequest request, HttpContext context) {
					for (String key : HttpConfig.clientHeaderMap.keySet()) { // 设置header
						request.addHeader(key, HttpConfig.clientHeaderMap.get(key));
					}
				}
			});

			try {
				HttpPost httpPost = new HttpPost(RequestURL);
				CustomMultipartEntity entity = new CustomMultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE,
						null,
						Charset.forName("UTF-8"),
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Example: after 512 of 2048 bytes the task publishes 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				//文件不能为空
				if((file != null && file.exists())){
					// The part name is "image" or "voice" when the URL equals the UrlData entry
					// for "api_0047" or "api_0048", and "file" otherwise.
					String imageurl = "file";
					if(MapUtil.getString(UrlData.getUrlData(),"api_0047").equals(RequestURL)){
						imageurl = "image";
					}else if(UrlData.getUrlData().get("api_0048").equals(RequestURL)){
						imageurl = "voice";
					}
					entity.addPart(imageurl,
							new FileBody(file));
				}
				// Null or whitespace-only values are left out rather than sent empty; the rest go
				// as UTF-8 text parts.
				if (param != null && !param.isEmpty()) {
					for (Map.Entry<String, String> entry : param.entrySet()) {
						if (entry.getValue() != null
								&& entry.getValue().trim().length() > 0) {
							entity.addPart(entry.getKey(), new StringBody(entry
									.getValue(), Charset.forName("UTF-8")));
						}
					}
				}
				// Measured after all parts are added, so percentages cover the files and the
				// fields.
				totalSize = entity.getContentLength();
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				int res = response.getStatusLine().getStatusCode();
				// Only status 200 counts as success, with the response body as the message; any
				// other code, such as 201, is reported as a server error.
				if (res == 200) {
					String returnMsg = EntityUtils.toString(response.getEntity());
					sendMessage(UPLOAD_SUCCESS_CODE, returnMsg);
				} else {
					sendMessage(UPLOAD_SERVER_ERROR_CODE, uploadFail);
				}
			} catch (Exception e) {
				// Failures while building, sending or reading the response all map to the server
				// error code.
				sendMessage(UPLOAD_SERVER_ERROR_CODE, uploadFail);
			}
			return null;
		}

		/**
		 * Runs on the UI thread; the null checks allow uploads started without views.
		 */
		protected void onProgressUpdate(Integer... progress) {
			MyLog.d("WWW==更新进度条:" + progress[0]);
			if (fileProgress != null) {
				fileProgress.setProgress(progress[0]);
			}
			if (percentProgress != null) {
				percentProgress.setText(progress[0] + "%");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Connect timeout 10 s, socket read timeout 15 s, with http on port 80 and https on port 443.
	 */
	private DefaultHttpClient getClient() {
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		// 设置读取数据超时
		HttpConnectionParams.setSoTimeout(httpParameters, 15000);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				httpParameters, schReg);
		return new DefaultHttpClient(conMgr, httpParameters);
	}

	/**
	 * Can be called from the background thread, since the handler delivers the message on its own
	 * looper.
	 */
	private void sendMessage(int responseCode, String responseMessage) {
		Message msg = Message.obtain();
		msg.arg1 = responseCode;
		msg.obj = responseMessage;
		msg.what = WHAT_UPLOAD_DONE;
		mHandler.sendMessage(msg);
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

}
