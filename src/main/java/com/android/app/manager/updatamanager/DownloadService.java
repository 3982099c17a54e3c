package com.android.app.manager.updatamanager;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.android.custom.MyManager;
import com.android.custom.util.DownloadUtil;
import com.android.custom.util.PackageUtils;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;

/**
 * 后台下载新版本 APK（启动时 extra "url"），通知栏显示进度，下载完成后调起安装。
 */
public class DownloadService extends Service {

	private static final int NOTIFY_ID = 0x1d0;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private String apkPath;
	/** 下载进行中时忽略重复的启动请求 */
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		if (downloading) {
			return START_NOT_STICKY;
		}
		if (url == null || "".equals(url)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		downloading = true;
		apkPath = new File(MyManager.getDirData().getDir("update_apk/"), "update.apk").getAbsolutePath();
		MyLog.d("DownloadService url:" + url + " -> " + apkPath);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_icon)
				.setContentTitle(getString(R.string.soft_update_dialog_title))
				.setOngoing(true).setProgress(100, 0, false);
		notificationManager.notify(NOTIFY_ID, builder.build());

		DownloadUtil downloadUtil = new DownloadUtil();
		downloadUtil.setHandler(resultHandler);
		downloadUtil.setOnDownlaodListener(new DownloadUtil.OnDownlaodListener() {
			@Override
			public void process(int progress) {
				if (downloading) {
					builder.setProgress(100, progress, false)
							.setContentText(getString(R.string.download_percent_tips, progress + "%"));
					notificationManager.notify(NOTIFY_ID, builder.build());
				}
			}
		});
		downloadUtil.downloadFile(apkPath, url, (ProgressDialog) null, "");
		return START_NOT_STICKY;
	}

	/**
	 * DownloadUtil 的结果：只处理第一条。
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != DownloadUtil.WHAT_DOWNLOAD_DONE || !downloading) {
				return;
			}
			downloading = false;
			boolean success = msg.arg1 == DownloadUtil.DOWNLOAD_SUCCESS_CODE;
			builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
					.setContentText(getString(success ? R.string.download_file_succeed : R.string.download_file_failed));
			notificationManager.notify(NOTIFY_ID, builder.build());
			if (success) {
				PackageUtils.installAPK(DownloadService.this, apkPath);
			}
			stopSelf();
		}
	};
}
