/*
 * Acts as the splash screen and decides where the app goes next. getRootViewId sets mContext,
 * initialises the app and resets the isLogin and hasGetDesk flags. initView loads the splash image
 * and delay from the "splash" config and sends a config request, whose successful reply is handed
 * to UrlDataManager. initData picks a target (guide pages, login or home) and posts it to
 * handlerDelay after that delay. handlerDelay then starts the next screen and finishes this one,
 * so duration must be set in initView before initData reads it.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.ThemeDownloadManager;
import com.android.app.manager.UrlDataManager;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.Utils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.Map;

public class InitActivity extends MyBaseActivity {
	/**
	 * Codes for refreshHandler; they may equal the handlerDelay codes below because each set goes
	 * to its own handler.
	 */
	private final int REF_CONTACT_SUCCESS = 0x01;
	private final int REF_CONTACT_FAIL = 0x02;
	/**
	 * Codes for handlerDelay: guide pages, login and home.
	 */
	private final int SARTSTRATE = 0x00;
	private final int SARTLOGIN = 0x01;
	private final int SARTHOME = 0x02;
    private final String isAccess="isAccess";
	private Context mContext;

	private ImageView initImg;
	
	/**
	 * Splash delay in milliseconds, used for every delayed start in initData.
	 */
	private int duration;
	private String storeDay;
	private String currentDay;
	private Map<String, String> userInfo;
	private BaseHttpHandler urlConfighandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> msgMap = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(msgMap, "errcode");
			 MyLog.d("WWW==init config:" + msgMap);
			if ("0".equals(returnCode)) {
				UrlDataManager.getInstance().reSetUrlInfo(mContext, msgMap);
			}
		};

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};

	@Override
	public int getRootViewId() {
		// mContext is set here because initView and the handlers use it, so this must run before
		// them.
		mContext = this;
		MainApp.getApp().initApp();
		MyManager.getMyPreference().write("isLogin", false);
		MyManager.getMyPreference().write("hasGetDesk", false);
		return R.layout.p_init;
	}

	@Override
    public void initView(View rootView, Bundle bundle) {
        TitleNavigationColorUtil.Translucent(mContext);

        initImg = (ImageView) rootView.findViewById(R.id.init_img);
        Map<String, String> splashUrl = MapUtil.getMap(UrlData.getConfigData(), "splash");
        String initImgUrl = MapUtil.getString(splashUrl, "url");
        int durationConfig = MapUtil.getInt(splashUrl, "duration");
        MyManager.getAsyncImageManager().loadImage(initImgUrl, initImg, R.drawable.welcome);
        // Only -1 falls back to the 2000 ms default; any other value, including 0, is used as
        // given.
        if (durationConfig == -1) {
            duration = 2000;
        } else {
            duration = durationConfig;
        }

        // The splash timing doesn't wait for this request; the reply only updates stored URL data.
        requestUrlConfig();
    }

	@Override
    public void initData(Bundle bundle) {
        // On a fresh install the stored versionName is the default "", which differs from the
        // current version, so the guide pages are shown.
        String readVersion = MyManager.getMyPreference().read("versionName", "");
        String curVersion = Utils.getVersionName(mContext);
        userInfo = UserInfoManager.getInstance().getUserInfo();
        if (!readVersion.equals(curVersion)) {
            // 本版本第一次启动（登录时记下版本）：先看引导页
            handlerDelay.sendEmptyMessageDelayed(SARTSTRATE, duration);
        } else if (userInfo.isEmpty()) {
            handlerDelay.sendEmptyMessageDelayed(SARTLOGIN, duration);
        } else {
            // Only the exact string "true" goes home; a missing or different "check" value leads
            // to login.
            String check = MapUtil.getString(userInfo, "check");
            if ("true".equals(check)) {
                handlerDelay.sendEmptyMessageDelayed(SARTHOME, duration);
            } else {
                handlerDelay.sendEmptyMessageDelayed(SARTLOGIN, duration);
            }
        }
    }
	
	private void requestUrlConfig() {
		// Stored coordinates are sent as x (longitude) and y (latitude), empty strings when none
		// have been saved.
		String longitude = MyManager.getMyPreference().read("longitude", "");
		String latitude = MyManager.getMyPreference().read("latitude", "");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("x", longitude);
		paramsMap.put("y", latitude);
		String appUrlConfigURL = UrlData.initConfigUrl("https://ota.example/api/init-config");
		HttpAsyncTask task = TaskFactory.createTask(urlConfighandler,
				appUrlConfigURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerDelay = new Handler() {
		// Each target starts the next screen and then finishes this activity.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SARTSTRATE:
				startStrateActivity();
				break;
			case SARTLOGIN:
				startLoginActivity();
				break;
			case SARTHOME:
				initFirstUseInDay();
				break;
			default:
				break;
			}
		};
	};

	private void startStrateActivity() {
		IntentUtil.startActivity(mContext, DemonstrateActivity.class, null);
		finish();
	}

	private void startLoginActivity() {
		// Login is opened through an EventProcessor action rather than a direct Intent.
		EventProcessor.getInstance(mContext)
				.addAction("umsapp://view/login", mContext);
		finish();
	}

	/**
	 * Both branches end in startHomeActivity; only when connected does it also load loginDay and
	 * today's date into storeDay and currentDay.
	 */
	private void initFirstUseInDay() {
		if (!NetworkUtil.isConnected(mContext)) {
			startHomeActivity();
		} else {
			storeDay = MyManager.getMyPreference().read("loginDay", "");
			currentDay = StringUtil.getCurrentDate();
			startHomeActivity();
		}
	}

	private void startHomeActivity() {
		// Location start is fired with the application context, so it isn't tied to this activity,
		// which finishes right after.
		EventProcessor.getInstance(MainApp.getApp()).addAction(
				"umsapp://action/start-locate", MainApp.getApp());
		
		Intent intent = new Intent(mContext, HomeActivity.class);
		// Copies the launching Intent's action, so HomeActivity sees the same action this activity
		// was started with.
		String action = getIntent().getAction();
		intent.setAction(action);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Push library pause and resume calls follow this activity's lifecycle.
		JPushInterface.onPause(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
	}

	/**
	 * Callback only logs the theme download result.
	 */
	private ThemeDownloadManager.DownThemeCallBack downCallBack = new ThemeDownloadManager.DownThemeCallBack() {

		@Override
		public void downSuccess() {
			MyLog.d("WWW==theme==主题包call下载成功");
		}

		@Override
		public void downException(String exceptionInfo) {
			MyLog.d("WWW==theme==主题包call下载失败");
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On success the status text is shown and then the normal home start runs, including
			// the location action.
			case REF_CONTACT_SUCCESS:
				String updateContactSuccess = getResources().getString(
						R.string.update_contact_success);
				setLoadingMsg(updateContactSuccess);
				startHomeActivity();
				break;
			case REF_CONTACT_FAIL:
				// On failure the launching Intent itself is retargeted to HomeActivity, so its
				// extras and action carry over, but the location action is skipped.
				Intent homeIntent = InitActivity.this.getIntent();
				homeIntent.setClass(mContext, HomeActivity.class);
				startActivity(homeIntent);
				finish();
				break;
			default:
				break;
			}
		};
	};
}
