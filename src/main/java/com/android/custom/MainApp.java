package com.android.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.app.manager.crash.DefaultCrashProcess;
import com.android.app.service.UploadLogService;
import com.android.custom.util.AssetsConfigHelper;
import com.android.custom.util.TimeUtil;
import com.android.logger.Tracker;
import com.android.logger.TrackerConfiguration;
import com.android.logger.manager.LocationManager;
import com.android.logger.tracker.TrackerUploadService;
import com.android.recommend.RecommendSDK;
import com.android.recommend.imageloader.GlideLoaderStrategy;
import com.android.statistics.Integral;
import com.android.statistics.Statistics;
import com.android.util.ActivityStack;
import com.android.util.ObjectFactory;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 应用的 Application：启动时建立各服务（initApp），退出时拆除（exitApp）
 */
public class MainApp extends BaseApp {

	/**
	 * 选择联系人界面之间共享的已选联系人
	 */
	public static List<Map<String, String>> mSelectedContactsList = ObjectFactory.newArrayList();

	private MyServiceManager mServiceManager;

	public static MainApp getApp() {
		return (MainApp) sApp;
	}

	public static Context getContext() {
		return sApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(ActivityStack.getInstance());
		new GlobalEventListener(this);
		RecommendSDK.init(this, AssetsConfigHelper.getInstance(this).getAppId(), new GlideLoaderStrategy());
		Tracker.getInstance().init(this, new TrackerConfiguration());
		initApp();
	}

	/**
	 * 建立应用的服务：配置钩子（日志级别、数据表、HTTP 公共头）、服务登记、日志与统计上报。
	 * 已建立时直接返回，exitApp 之后再调用会重新建立
	 */
	public synchronized void initApp() {
		if (mServiceManager != null) {
			return;
		}
		MainConfig config = new MainConfig();
		config.init();
		if (config.isCrashReport()) {
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable e) {
					new DefaultCrashProcess().process(Log.getStackTraceString(e));
					if (previous != null) {
						previous.uncaughtException(thread, e);
					}
				}
			});
		}
		mServiceManager = new MyServiceManager();
		mServiceManager.onCreate(this);

		TrackerUploadService.start(this);
		Statistics.upStatisticsInfo(this);
		Integral.start(this);
		// 统计数据每天上传一次：上传成功后 loginTime 记为次日 (yyyyMMdd)
		int today = Integer.parseInt(TimeUtil.formatDate(new Date(), "yyyyMMdd"));
		if (today >= MyManager.getMyPreference().read("loginTime", 0)) {
			startService(new Intent(this, UploadLogService.class).putExtra("location", LocationManager.getInstance().getaMapLocation()));
		}
	}

	/**
	 * 关闭全部界面并拆除 initApp 建立的服务
	 */
	public synchronized void exitApp() {
		ActivityStack.getInstance().finishAll();
		if (mServiceManager != null) {
			mServiceManager.onDestroy();
			mServiceManager = null;
		}
	}

	/**
	 * 关闭全部界面后重新打开启动页，启动页会再次 initApp
	 */
	public void restartApplication() {
		ActivityStack.getInstance().finishAll();
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	/**
	 * JMessage 的 AppKey（清单 meta-data JPUSH_APPKEY）
	 */
	public String getJushTargetKey() {
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? "" : metaData.getString("JPUSH_APPKEY", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
