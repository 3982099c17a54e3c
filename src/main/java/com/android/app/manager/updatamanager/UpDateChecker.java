package com.android.app.manager.updatamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class UpDateChecker {
	
	private static final int NOTICE_DIALOG = 1;        //对话框的形式提醒
	private static final int NOTICE_NOTIFICATION = 2;  //通知的形式提醒
	private static int mTypeOfNotice;
	private static boolean mflag = false;
	private static Activity mcontext = null;
	private String curVersion = "0.0.0";
	private String lastVersion = "0.0.0";
	
	/**
	 *  从指定的Context {@code context}启动升级检查；当{@code flag}=<code>true</code>直接提示"已经是最新版本"
	 * @param context : 当前的Activity上下文
	 * @param flag : 当已经是最新版本时是否提示
	 */
	public static void checkForDialog(Activity context, boolean flag) {
		mflag = flag;
		mcontext = context;
		mTypeOfNotice = NOTICE_DIALOG;
		UpDateChecker updateChecker = new UpDateChecker();
		updateChecker.checkForUpdates(context);
	}

	private void checkForUpdates(Context context) {
		String updataUrl = MapUtil.getString(UrlData.getUrlData(), "api_0034");
		JSONObject mJson = new JSONObject();
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
		mJson.put("client", "android");
		mJson.put("ver", getVersionName());
		mJson.put("appId", Protocol.appId);
		mJson.put("mdn", memberId);
		mJson.put("spcode", corpId);
		JSONObject paramJson = new JSONObject();
		paramJson.put("content", mJson);
		HttpAsyncTask task = TaskFactory.createTask(updataHandler, updataUrl, paramJson.toJSONString());
		HttpController.getInstance().execute(task);
	}

	public BaseHttpHandler updataHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			MyLog.d("========map======" + map);
			List<Map<String, String>> returnValueList = MapUtil.getList(map, "returnValue");
			Map<String, String> returnValueMap = ObjectFactory.newHashMap();
			if (!returnValueList.isEmpty()) {
				returnValueMap = returnValueList.get(0);
			}
			String apkUrl = MapUtil.getString(returnValueMap, "url");

			curVersion = MapUtil.getString(returnValueMap, "ver");
			String locaVersion = getVersionName();
			lastVersion = MapUtil.getString(returnValueMap, "lastSupportVer");
			if(lastVersion.equals("")){
				curVersion = MapUtil.getString(returnValueMap, "ver");
			}			
			if (compareVersion(lastVersion, locaVersion) == 1) {
				String updateMessage = "您的版本已低于项目最低要求版本，请更新，以免影响使用！";
				if (mTypeOfNotice == NOTICE_NOTIFICATION) {
					showNotification(updateMessage, apkUrl);
				} else if (mTypeOfNotice == NOTICE_DIALOG) {
					showMustDialog(updateMessage, apkUrl);
				}
			} else {
				if (locaVersion.equals(curVersion) && mflag) {
					Toast.makeText(mcontext, "已经是最新版本", Toast.LENGTH_SHORT).show();
				} else if (compareVersion(curVersion, locaVersion) == 1) {
					String updateMessage = "有新版本啦，更新咯！";
					if (mTypeOfNotice == NOTICE_NOTIFICATION) {
						showNotification(updateMessage, apkUrl);
					} else if (mTypeOfNotice == NOTICE_DIALOG) {
						showDialog(updateMessage, apkUrl);
					}
				} else if (mflag) {
					Toast.makeText(mcontext, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	/**
	 * 比较版本号的大小,前者大则返回1,后者大返回-1,相等则返回0
	 */
	private int compareVersion(String version1, String version2) {
		int answer = 0;
		String[] sp1 = array(version1, "\\.");
		int[] v1 = { 0, 0, 0 };
		int i = 0;
		for (String str : sp1) {
			try {
				v1[i] = Integer.parseInt(str);
			} catch (Exception e) {
			}
			i++;
			if (i >= 3) {
				break;
			}
		}
		String[] sp2 = array(version2, "\\.");
		int[] v2 = { 0, 0, 0 };
		i = 0;
		for (String str : sp2) {
			try {
				v2[i] = Integer.parseInt(str);
			} catch (Exception e) {
			}
			i++;
			if (i >= 3) {
				break;
			}
		}
		for (int index = 0; index < 3; index++) {
			if (v1[index] > v2[index]) {
				answer = 1;
				break;
			} else if (v1[index] == v2[index]) {
				answer = 0;
			} else if (v1[index] < v2[index]) {
				answer = -1;
				break;
			}
		}
		return answer;
	}

	
	private String[] array(String str, String splitStr) {
		String[] words = str.split(splitStr);
		return words;
	}

	
	
	/**
	 *  获取当前的版本号
	 * : return 版本号<code>x.x.x</code>格式; 若获取失败则返回<code>""</code>
	 */
	private String getVersionName() {
		String versionName = "";
		// 获取packagemanager的实例
		try {
			PackageManager packageManager = mcontext.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(mcontext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	

	public void showNotification(String content, String apkUrl) {
		//创建一个Notification
		Intent myIntent = new Intent(mcontext, DownloadService.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.putExtra("url", apkUrl);
		PendingIntent pendingIntent = PendingIntent.getService(mcontext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		int smallIcon = mcontext.getApplicationInfo().icon;
		Notification noti = new NotificationCompat.Builder(mcontext).setTicker(mcontext.getString(R.string.newUpdateAvailable))
				.setContentTitle(mcontext.getString(R.string.newUpdateAvailable)).setContentText(content).setSmallIcon(smallIcon).setContentIntent(pendingIntent).build();
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		
		NotificationManager notificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE); // 获取通知管理服务
		notificationManager.notify(0, noti);
	}

	public void showDialog(String content, String apkUrl) {
		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle("系统更新").setMessage(content)
		// 更新
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToDownload(apkUrl);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// 稍后更新
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}


	
	public void showMustDialog(String content, String apkUrl) {
		Dialog dialog = new AlertDialog.Builder(mcontext).setTitle("系统更新").setMessage(content)
		// 更新
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToDownload(apkUrl);
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

	}
	private void goToDownload(String apkUrl) {
		Intent intent = new Intent(mcontext.getApplicationContext(), DownloadService.class);
		intent.putExtra("url", apkUrl);
		mcontext.startService(intent);
	}

	/**
	 * 检查当前网络是否可用
	 */

	public static boolean isNetworkAvailable(Context context) {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				connected = ni.isConnected();
			}
		}
		return connected;
	}
}
