/*
 * Decides after a splash delay whether startup continues to the home screen or to the login
 * screen. jumpActivity stores the caller's context and posts one delayed message to handlerDelay.
 * handleMessage then runs the matching start method, which opens the next screen and finishes the
 * calling activity. Because of that cast, the context passed in must be a MyBaseActivity.
 */
package com.android.app.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.android.app.event.EventProcessor;
import com.android.app.ui.activity.DemonstrateActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;

import java.util.Map;

/**
 * 描    述：app应用初始化管理类
 */
public class InitManager {

	/**
	 * Delay in milliseconds before the posted message is handled.
	 */
	private static final int SPLASH_DURATION = 1000;
	private Context mContext;

	private final int START_GUIDE = 0;
	private final int START_LOGIN = 1;
	private final int START_HOME = 2;

	/**
	 * 欢迎界面进入逻辑 有账号信息且已校验则进入主页，否则进入登录页面
	 */
	public void jumpActivity(Context context) {
		mContext = context;
		MyManager.getMyPreference().read("is_agree_agreement", false);
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		//没有登录信息或未校验，则跳到登录页
		if (!userInfo.isEmpty()) {
			String check = MapUtil.getString(userInfo, "check");
			if ("true".equals(check)) {
				handlerDelay.sendEmptyMessageDelayed(START_HOME, SPLASH_DURATION);
			} else {
				handlerDelay.sendEmptyMessageDelayed(START_LOGIN, SPLASH_DURATION);
			}
		} else {
			handlerDelay.sendEmptyMessageDelayed(START_LOGIN, SPLASH_DURATION);
		}
	}

	/**
	 * 启动向导页面
	 */
	private void startStrateActivity() {
		IntentUtil.startActivity(mContext, DemonstrateActivity.class);
		((MyBaseActivity) mContext).finish();
	}

	/**
	 * 启动登录页面
	 */
	private void startLoginActivity() {
		EventProcessor.getInstance().addAction("umsapp://view/login",mContext);
		((MyBaseActivity) mContext).finish();
	}

	/**
	 * 启动主界面
	 */
	private void startHomeActivity() {
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		// 1.先登陆
		String memberId = MapUtil.getString(userInfo, "memberId");
		// The login result is ignored, so the home screen opens without waiting for or depending
		// on this call.
		JMessageClient.login(memberId, "JMESSAGE_PASSWORD", new BasicCallback() {
			@Override
			public void gotResult(final int i, final String s) {
			}
		});
		// 开启定位
		EventProcessor.getInstance().addAction("umsapp://action/start-locate",mContext);
		Intent intent = new Intent(mContext, HomeActivity.class);
		// Copies the action of the intent that started the current activity onto the HomeActivity
		// intent, so that action reaches the home screen.
		String action = ((MyBaseActivity) mContext).getIntent().getAction();
		intent.setAction(action);
		((MyBaseActivity) mContext).startActivity(intent);
		((MyBaseActivity) mContext).finish();
	}

	/**
	 * 延迟跳转页面
	 */
	private Handler handlerDelay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message code not listed here does nothing.
			switch (msg.what) {
			case START_GUIDE:
				startStrateActivity();
				break;
			case START_LOGIN:
				startLoginActivity();
				break;
			case START_HOME:
				startHomeActivity();
				break;
			}
		}
	};

}
