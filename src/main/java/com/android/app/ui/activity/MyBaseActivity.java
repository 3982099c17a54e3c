package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.event.AbstractEvent;
import com.android.app.event.ActionFactory;
import com.android.app.event.BasicProtocol;
import com.android.app.event.DataFactory;
import com.android.app.event.EventProcessor;
import com.android.app.event.ViewFactory;
import com.android.app.event.action.BaseAction;
import com.android.app.event.data.BaseData;
import com.android.app.event.data.DataFileSend;
import com.android.app.event.data.DataLocationSend;
import com.android.app.event.data.DataQrScanSend;
import com.android.app.event.data.DataShakeSend;
import com.android.app.event.view.BaseView;
import com.android.app.global.Tag;
import com.android.app.manager.image.ImageForJs;
import com.android.app.ui.activity.webview.VideoEnabledWebChromeClient;
import com.android.app.ui.activity.webview.VideoEnabledWebView;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpConfig;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.FileUtil;
import com.android.custom.util.GetPathFromUri4kitkat;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.framework.ui.BaseActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid98.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 功能：工程中所有 Activity 的基类。除页面公共方法外，还是网页与原生之间的桥：
 * 网页调用 window.umsapp.request(协议串[, 数据])，协议串交给 ViewFactory / ActionFactory / DataFactory，
 * 它们不认识的目标交给 EventProcessor；原生的结果由 requestTOJs 以 onUmsappData(协议串, 数据) 交回网页。
 */
public abstract class MyBaseActivity extends BaseActivity {

	/** 网页里桥对象的名字 */
	public static final String JS_BRIDGE_NAME = "umsapp";
	/** 网页接收原生结果的函数名 */
	public static final String JS_CALLBACK = "onUmsappData";

	/** 17：显示加载框，18：隐藏加载框 */
	private static final int SHOW_LOADING = 17;
	private static final int DISMISS_LOADING = 18;

	/** 网页动作发起的页面跳转的请求码，与 Tag 中的请求码不同 */
	private static final int REQUEST_JS_PICTURE = 0x101;
	private static final int REQUEST_JS_FILE = 0x102;
	private static final int REQUEST_JS_QR_SCAN = 0x103;
	private static final int REQUEST_JS_VIDEO_PLAY = 0x104;
	/** ActionSelectFile 打开选文件页所用的请求码 */
	public static final int REQUEST_JS_SELECT_FILE = 0x105;
	/** ActionVideoRecord 打开录像页所用的请求码 */
	private static final int REQUEST_JS_VIDEO_RECORD = 88;
	/** VideoPlayerActivity 返回的结果码 */
	private static final int RESULT_VIDEO_PLAY = 21;

	protected Context mContext;

	protected DisplayMetrics displayMetrics;

	private MyProgressDialog mLoadingDialog;

	/** 网页结果发往的 WebView */
	private WebView jsWebView;

	private PermissionsListener permissionsListener;

	private MediaRecorder mediaRecorder;
	private boolean recordPaused;
	private String recordPath;
	private long recordStartTime;
	private MediaPlayer mediaPlayer;
	private SensorManager sensorManager;

	/**
	 * 其他线程或 MyBaseHttpHandler 通过它显示(17)、隐藏(18)加载框
	 */
	@SuppressLint("HandlerLeak")
	public Handler showLoadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LOADING:
				showWaitDialog(getResources().getString(R.string.http_request_loading));
				break;
			case DISMISS_LOADING:
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 字体大小页设定的比例（fontSize）用于每个页面，重启后生效
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		Configuration config = new Configuration(newBase.getResources().getConfiguration());
		config.fontScale = MyManager.getMyPreference().read("fontSize", 1.0f);
		super.attachBaseContext(newBase.createConfigurationContext(config));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		displayMetrics = getResources().getDisplayMetrics();
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		releaseRecorder();
		stopPlayAudio();
		if (sensorManager != null) {
			sensorManager.unregisterListener(shakeListener);
		}
		super.onDestroy();
	}

	/**
	 * 发给本页面的数据事件（Data*Send 等）交给网页
	 */
	public void onEventMainThread(BaseData event) {
		if (event.getContext() == this) {
			requestTOJs(event.getName(), event.getData());
		}
	}

	// ----------------------------------------------------------------- 加载框、键盘、标题栏

	public void showWaitDialog(String msg) {
		if (mLoadingDialog != null) {
			mLoadingDialog.setLoadingMsg(msg);
			return;
		}
		mLoadingDialog = new MyProgressDialog(msg);
		showDialog(null, mLoadingDialog);
	}

	public void dismissLoadingDialog() {
		try {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLoadingDialog = null;
	}

	public void setLoadingMsg(String msg) {
		if (mLoadingDialog != null) {
			mLoadingDialog.setLoadingMsg(msg);
		}
	}

	public void hideKeyBoard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void showKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.showSoftInput(view, 0);
		}
	}

	public void setBackColor(Context mContext, View titleLayout) {
		TitleNavigationColorUtil.setTitleBackColor(mContext, titleLayout, null);
	}

	public void setBackColor(Context mContext, View titleLayout, TextView titleText) {
		TitleNavigationColorUtil.setTitleBackColor(mContext, titleLayout, titleText);
	}

	/**
	 * 回到主页，关掉其上的页面
	 */
	public void backHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * text 中从 start 起、长度为 highlight 的一段着 color 色
	 */
	public CharSequence getSpanhandleMethod(int color, int start, String highlight, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int end = Math.min(start + highlight.length(), text.length());
		builder.setSpan(new ForegroundColorSpan(color), Math.min(start, end), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	protected void saveRoomDetail(Map<String, String> roomDetail) {
		MyDataBase.getInstance(this).saveRoomDetail(roomDetail);
	}

	// ----------------------------------------------------------------- WebView 与 JS 桥

	public WebView getSettingWebView(WebView webView, String url, final ProgressBar progressBar) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("UTF-8");
		webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				showProgress(progressBar, newProgress);
			}
		});
		jsWebView = webView;
		webView.loadUrl(url, HttpConfig.clientHeaderMap);
		return webView;
	}

	/**
	 * 支持网页全屏播放视频的 WebView：chromeClient 为空时用给定的布局建一个，标题入栈并显示在 title 上
	 */
	public WebView getVideoSettingWebView(VideoEnabledWebView webView, String url, VideoEnabledWebChromeClient chromeClient,
			RelativeLayout nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView videoWebView,
			final ProgressBar progressBar, final Stack<String> titleStack, final TextView title) {
		getSettingWebView(webView, url, progressBar);
		if (chromeClient == null) {
			chromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView) {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					showProgress(progressBar, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String pageTitle) {
					super.onReceivedTitle(view, pageTitle);
					titleStack.push(pageTitle);
					title.setText(pageTitle);
				}
			};
		}
		webView.setWebChromeClient(chromeClient);
		return webView;
	}

	private static void showProgress(ProgressBar progressBar, int progress) {
		if (progressBar == null) {
			return;
		}
		if (progress == 100) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	/**
	 * 网页结果发往的 WebView（主页切换页签时由当前页签设置）
	 */
	public void setWebView(WebView webView) {
		jsWebView = webView;
	}

	/**
	 * 把事件和数据交给网页：onUmsappData(event, data)，data 为 JSON
	 */
	public void requestTOJs(String event, Object data) {
		final WebView webView = jsWebView;
		if (webView == null) {
			MyLog.d("requestTOJs no webview:" + event);
			return;
		}
		final String script = "typeof " + JS_CALLBACK + " === 'function' && " + JS_CALLBACK + "("
				+ JSON.toJSONString(event) + "," + JSON.toJSONString(data) + ")";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(script, null);
			}
		});
	}

	/**
	 * 协议串的分发：新版工厂认识的目标直接执行，其余交给 EventProcessor
	 */
	public void dispatch(String event, Object data) {
		String name;
		try {
			name = new BasicProtocol(event).getName();
		} catch (RuntimeException e) {
			// 网页传来的串不是 umsapp://名/目标 的形式：不分发
			MyLog.e("malformed protocol:" + event);
			return;
		}
		AbstractEvent protocolEvent;
		if ("view".equals(name)) {
			protocolEvent = ViewFactory.instanceView(event, data, this);
		} else if ("action".equals(name)) {
			protocolEvent = ActionFactory.instanceAction(event, data, this);
		} else if ("data".equals(name)) {
			protocolEvent = DataFactory.instanceData(event, data, this);
		} else {
			return;
		}
		Class<?> eventClass = protocolEvent.getClass();
		if (eventClass == BaseView.class || eventClass == BaseAction.class || eventClass == BaseData.class) {
			EventProcessor.getInstance(this).addAction(event, data, this);
		} else {
			protocolEvent.render();
		}
	}

	/**
	 * 网页调用原生的入口，方法在 JS 线程被调用，分发回到主线程
	 */
	public class JsBridge {

		@JavascriptInterface
		public void request(String event) {
			request(event, null);
		}

		@JavascriptInterface
		public void request(final String event, final String data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dispatch(event, data);
				}
			});
		}
	}

	// ----------------------------------------------------------------- 网页动作：图片、文件、扫码、定位、摇一摇

	public void setUploadAvatar() {
		ImageForJs.getInstance(this).setUploadAvatar();
	}

	public void setUploadFile() {
		ImageForJs.getInstance(this).setUploadFile();
	}

	/**
	 * 选图片，选好后上传（头像模式只传第一张）
	 */
	public void chooseImage() {
		IntentUtil.startActivityForResult(this, PickPictureTotalActivity.class, null, REQUEST_JS_PICTURE);
	}

	public void chooseFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_JS_FILE);
	}

	public void scanQRCode() {
		startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_JS_QR_SCAN);
	}

	public void startVideoPlayActivity(Map<String, String> params) {
		IntentUtil.startActivityForResult(this, VideoPlayerActivity.class, params, REQUEST_JS_VIDEO_PLAY);
	}

	/**
	 * 最近一次已知位置（各定位源中最新的）交给网页
	 */
	public void getLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			MyLog.e("getLocation:" + e);
		}
		Map<String, Object> locationMap = resultMap(location != null);
		if (location != null) {
			locationMap.put("longitude", location.getLongitude());
			locationMap.put("latitude", location.getLatitude());
		}
		new DataLocationSend("umsapp://data/location", locationMap, this).render();
	}

	/**
	 * 开始监听摇一摇，摇动一次通知网页后停止
	 */
	public void menuShake() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	private final SensorEventListener shakeListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			// 合加速度超过约 2g 视为一次摇动
			if (Math.sqrt(x * x + y * y + z * z) > 2 * SensorManager.GRAVITY_EARTH) {
				sensorManager.unregisterListener(this);
				new DataShakeSend("umsapp://data/shake", resultMap(true), MyBaseActivity.this).render();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private static Map<String, Object> resultMap(boolean success) {
		Map<String, Object> map = ObjectFactory.newHashMap();
		map.put("errcode", success ? 0 : -1);
		map.put("success", success);
		return map;
	}

	// ----------------------------------------------------------------- 网页动作：录音与播放

	public void startRecord() {
		try {
			if (mediaRecorder != null) {
				// 暂停后继续（Android 7.0 起才有）
				if (recordPaused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					mediaRecorder.resume();
					recordPaused = false;
				}
				return;
			}
			File dir = new File(FileUtil.CURRENT_PATH + "/Government/voice/");
			dir.mkdirs();
			recordPath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(recordPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			recordStartTime = System.currentTimeMillis();
		} catch (Exception e) {
			MyLog.e("startRecord:" + e);
			releaseRecorder();
			requestTOJs("umsapp://data/start-sound-record", resultMap(false));
		}
	}

	public void pauseRecord() {
		if (mediaRecorder != null && !recordPaused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mediaRecorder.pause();
			recordPaused = true;
		}
	}

	public void cancelRecord() {
		releaseRecorder();
		removeRecord();
	}

	/**
	 * 结束录音，把文件路径和时长（秒）交给网页
	 */
	public void finishRecord() {
		if (mediaRecorder == null) {
			return;
		}
		releaseRecorder();
		Map<String, Object> recordMap = resultMap(true);
		recordMap.put("path", recordPath);
		recordMap.put("duration", (System.currentTimeMillis() - recordStartTime) / 1000);
		requestTOJs("umsapp://data/finish-sound-record", recordMap);
	}

	public void removeRecord() {
		if (recordPath != null) {
			new File(recordPath).delete();
			recordPath = null;
		}
	}

	/**
	 * 上传最近的录音，地址以 umsapp://data/upload-file 交给网页
	 */
	public void toUploadFile() {
		if (recordPath == null) {
			return;
		}
		ImageForJs imageForJs = ImageForJs.getInstance(this);
		imageForJs.setUploadFile();
		imageForJs.toUploadFile(this, recordPath);
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				MyLog.e("stop record:" + e);
			}
			mediaRecorder.release();
			mediaRecorder = null;
			recordPaused = false;
		}
	}

	public void playAudio(String url) {
		stopPlayAudio();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayAudio();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			MyLog.e("playAudio:" + e);
			stopPlayAudio();
		}
	}

	public void pausePlayAudio() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stopPlayAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// ----------------------------------------------------------------- 页面返回与权限

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_JS_PICTURE:
			List<String> pictures = data.getStringArrayListExtra(Tag.SELECT_PICTURELIST);
			if (resultCode != Tag.RESULT_CODE_SELECT_PICTURE || pictures == null || pictures.isEmpty()) {
				return;
			}
			ImageForJs imageForJs = ImageForJs.getInstance(this);
			if (imageForJs.isUploadAvatar()) {
				imageForJs.selectSinglePicture(this, ImageForJs.FileType.AVATAR, pictures.get(0));
			} else {
				imageForJs.selectPictureList(this, pictures);
			}
			break;
		case REQUEST_JS_FILE:
			if (resultCode == RESULT_OK) {
				ImageForJs.getInstance(this).toUploadFile(this, GetPathFromUri4kitkat.getPath(this, data.getData()));
			}
			break;
		case REQUEST_JS_QR_SCAN:
			if (data.getExtras() != null) {
				new DataQrScanSend("umsapp://data/qr-scan", data.getExtras().getString("result"), this).render();
			}
			break;
		case REQUEST_JS_VIDEO_PLAY:
			if (resultCode == RESULT_VIDEO_PLAY) {
				requestTOJs("umsapp://data/init-video", extrasToMap(data));
			}
			break;
		case REQUEST_JS_VIDEO_RECORD:
			requestTOJs("umsapp://data/video-record", extrasToMap(data));
			break;
		case REQUEST_JS_SELECT_FILE:
			if (resultCode == RESULT_OK) {
				new DataFileSend("umsapp://data/select-file", extrasToMap(data), this).render();
			}
			break;
		default:
			break;
		}
	}

	private static Map<String, Object> extrasToMap(Intent data) {
		Map<String, Object> map = ObjectFactory.newHashMap();
		Bundle extras = data.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				map.put(key, extras.get(key));
			}
		}
		return map;
	}

	public void setPermissionsListener(PermissionsListener permissionsListener) {
		this.permissionsListener = permissionsListener;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionsListener != null) {
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			PermissionsListener listener = permissionsListener;
			permissionsListener = null;
			listener.permission(granted);
		}
	}

	public interface PermissionsListener {
		void permission(boolean isPermission);
	}

	/**
	 * 页面的网络回调：请求时显示加载框，返回后隐藏，出错时提示 resultMsg
	 */
	@SuppressLint("HandlerLeak")
	public class MyBaseHttpHandler extends BaseHttpHandler {

		@Override
		protected void onMessageHandle(Message msg) {
			showLoadingHandler.sendEmptyMessage(DISMISS_LOADING);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onExceptionHandle(Message msg) {
			showLoadingHandler.sendEmptyMessage(DISMISS_LOADING);
			String resultMsg = MapUtil.getString((Map<String, String>) msg.obj, "resultMsg");
			if (Utils.isEmpty(resultMsg)) {
				resultMsg = MainApp.getApp().getString(R.string.http_exception);
			}
			UIUtils.showToast(MainApp.getApp(), resultMsg);
		}

		@Override
		public void onHttpRequest() {
			showLoadingHandler.sendEmptyMessage(SHOW_LOADING);
		}

		@Override
		public void onHttpResponse(BaseUserTask task) {
			showLoadingHandler.sendEmptyMessage(DISMISS_LOADING);
		}
	}
}
