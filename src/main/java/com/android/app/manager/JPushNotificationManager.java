package com.android.app.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.manager.badger.BadgeUtil;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.custom.MainApp;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.umeng.umzid.R;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息管理，聊天窗口未打开，窗口打开不在聊天界面；显示消息窗口，聊天界面； 保存消息
 *
 */
public class JPushNotificationManager {
	private static JPushNotificationManager instance;
	private MyDataBase mDataBase;
	private Handler sendMessageHandler;
	private static Method mReflectScreenState;
	private PowerManager manager;
	private Context mContext;

	private static final String ACTION_CHAT_ROOM = "com.android.app.ui.activity.ChatRoomActivity";
	private static final String ACTION_SERVICE_LIST = "com.android.app.ui.activity.ServiceListActivity";
	private static final String ACTION_SINGLE_CHAT = "com.android.app.ui.activity.SingleChatActivity";
	private static final String ACTION_GROUP_CHAT = "com.android.app.ui.activity.GroupChatActivity";
	private static final String ACTION_WEIXIN_MESSAGE = "com.android.app.ui.activity.NewsMessageActivity";
	public static final String HOME_ACTION = "com.fragment.homeMessageService";

	private static final String ALERT_SERVICE_ACTION = "com.service.AlertService";

	private static final String ALERT_FRAGMENT_ACTION = "com.android.app.ui.fragment.RemindFragment";
	private static final String REMINDT_ACTION = "com.android.ui.fragment.RemindFragment";
	private static final String REMIND_CANCLE = "com.service.AlertService.cancle";

	private static final String HOME_ACTIVITY = "com.android.app.ui.activity.HomeActivity";

	/** 企业消息数据库 **/
	private GlobalDB mygloGlobalDB;

	private ArrayList<String> msgList;

	private final int TYPE_MSG = 1;

	private JPushNotificationManager(Context context) {
		mContext = context;
		mDataBase = MyDataBase.getInstance(mContext);
		mygloGlobalDB = GlobalDB.getInstance(mContext);

		manager = (PowerManager) MainApp.getApp().getSystemService(
				Context.POWER_SERVICE);
		try {
			mReflectScreenState = PowerManager.class
					.getMethod("isScreenOn");
		} catch (NoSuchMethodException nsme) {
		}
		msgList = ObjectFactory.newArrayList();
		sendMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == TYPE_MSG) {
					if (msgList.size() == 0) {
						return;
					}
					ArrayList<String> tempList = (ArrayList<String>) msgList
							.clone();
					msgList.removeAll(tempList);
					for (String messageContent : tempList) {
						dealWithMessage(messageContent);
					}
				}

			}

		};

	}

	public static JPushNotificationManager getInstance(Context context) {
		if (instance == null) {
			instance = new JPushNotificationManager(context);
		}
		return instance;
	}

	public enum MsgCategory {
		CHAT("1"), GROUPCHAT("2"), SERVICE("3"), WEIXIN("4");
		private final String value;

		MsgCategory(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}

	public void addMessage(String msgContent) {
		msgList.add(msgContent);
		resumeResolveMsg();
	}

	private void resumeResolveMsg() {
		if (msgList.size() > 0 && !sendMessageHandler.hasMessages(TYPE_MSG)) {
			sendMessageHandler.sendEmptyMessageDelayed(TYPE_MSG, 1000);
		}
	}

	private void dealWithMessage(String messageContent) {
		Map<String, Object> messageMap;
		try {
			messageMap = (Map<String, Object>) JSON.parseObject(
					messageContent, Map.class);
		} catch (Exception e) {
			return;
		}
		String type = MapUtil.getString(messageMap, "type");

		if ("MESSAGE".equals(type)) {
			dealWithMsgMessage(messageContent);
		} else if ("ALERT".equals(type)) {
			dealWithAltMessage(messageContent);
		} else if ("ALERT_CANCEL".equals(type)) {
			dealWithAltCancelMessage(messageContent);
		} else if ("BUSINESS".equals(type)) { // 事件流转消息
			dealWithBusinessMessage(messageContent);
		}
	}

	/**
	 * 处理聊天消息
	 */
	private void dealWithMsgMessage(String messageContent) {
		Log.i("TAG", "dealWithMsgMessage: ====>3333");
		Map<String, Object> messageMap;
		try {
			messageMap = (Map<String, Object>) JSON.parseObject(
					messageContent, Map.class);
		} catch (Exception e) {
			return;
		}
		boolean isScreenOn = isScreenOn(manager);
		String roomId = MapUtil.getString(messageMap, "roomId");
		String corpId = MapUtil.getString(messageMap, "corpId");

		String spId = MapUtil.getString(
				UserInfoManager.getInstance().getUserInfo(), "spId");

		if (!spId.equals(corpId)) {
			// 保存其他企业消息
			mygloGlobalDB.saveCorpsMessage(messageMap);
			sendHomeBordercast();
		}
		// 判断app是否在前台显示且屏幕亮着
		if (isAppOnForeground() && isScreenOn) {
			// 聊天窗口未打开且消息不属于当前房间
			if (!msgFragmentRunning
					&& !runningRoomId.equals(roomId)) {

				List<String> noDistrubList = mDataBase.getNoDisturbList();
				if (noDistrubList.contains(roomId)) {
					return;
				}
				updateBadgeCount(messageMap);

			} else {
				String roomType = MapUtil.getString(messageMap, "roomType");
				// 聊天窗口已打开,刷新聊天界面

				// 先判断Home在不在前台
				if (isActivityRunning(HOME_ACTIVITY)) {
					sendHomeBordercast();
				} else {
					if ("single".equals(roomType)
							&& isActivityRunning(ACTION_CHAT_ROOM)) {
						sendBroadcast(messageContent, "SingleChatActivity");
					} else if ("group".equals(roomType)
							&& isActivityRunning(ACTION_CHAT_ROOM)) {
						sendBroadcast(messageContent, "GroupChatActivity");
					}

					if ("business".equals(roomType)
							&& isActivityRunning(ACTION_CHAT_ROOM)) {
						sendBroadcast(messageContent, "NewsMessageActivity");

					}
				}
			}
		} else {
			List<String> noDistrubList = mDataBase.getNoDisturbList();
			MyLog.d("YYY==noDistrubList:" + noDistrubList);
			if (noDistrubList.contains(roomId)) {
				return;
			}
			updateBadgeCount(messageMap);

		}

	}

	private void updateBadgeCount(Map<String, Object> contentMap) {
		String roomId = MapUtil.getString(contentMap, "roomId");

		String type = MapUtil.getString(contentMap, "type");

		if ("MESSAGE".equals(type)) { // 使未读消息+1
			mDataBase.addOneRoomUnread(roomId);

			// 如果此时首页正在前台，则需要计算页面的badge
			if (isActivityRunning(HOME_ACTIVITY)) {
				sendHomeBordercast();
			}
		}

		// 更新badge
		int unread = mDataBase.getChatRoomUnread();
		BadgeUtil.sendBadgeNotification(null, 0, mContext, 0, unread);
	}

	private void dealWithAltMessage(String messageContent) {
		Map<String, Object> messageMap;
		try {
			messageMap = (Map<String, Object>) JSON.parseObject(
					messageContent, Map.class);
		} catch (Exception e) {
			return;
		}
		sendBroadcast(messageContent, "AlertService");

		if (rmdFragmentRunning) {

			Intent intent = new Intent();
			intent.setAction(ALERT_FRAGMENT_ACTION);
			mContext.sendBroadcast(intent);
		} else {
			String content = MapUtil.getString(messageMap, "note");
			String strAction = "com.android.ui.fragment.RemindFragment";

			Intent intent = new Intent(mContext, HomeActivity.class);
			intent.setAction(strAction);
			IntentUtil.setData(intent, messageMap);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new NotificationCompat.Builder(mContext)
					.setSmallIcon(com.jalravel.umsapp.aphone.appid213.R.drawable.app_icon)
					.setTicker(
							mContext.getResources().getString(
									com.jalravel.umsapp.aphone.appid213.R.string.notice_new_message,
									mContext.getResources().getString(
											R.string.app_name)))
					.setContentTitle(
							mContext.getResources().getString(
									R.string.app_name)).setContentText(content)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pendingIntent).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL).build();
			notificationManager.notify(100, notification);

		}
	}

	/**
	 * 业务消息
	 */
	private void dealWithBusinessMessage(String messageContent) {
		Map<String, Object> messageMap;
		try {
			messageMap = (Map<String, Object>) JSON.parseObject(
					messageContent, Map.class);
		} catch (Exception e) {
			return;
		}
		mDataBase.addWorkbenchUnreadMsg(messageMap);
		sendBroadcast(messageContent, "HomeActivity");

		Log.i("MessageManager", "messageMap = " + messageMap);
		
		
		EventProcessor.getInstance().addAction(
				"umsapp://data/workbench", messageMap,
				mContext);
	}

	private void dealWithAltCancelMessage(String messageContent) {
		Map<String, Object> messageMap;
		try {
			messageMap = (Map<String, Object>) JSON.parseObject(
					messageContent, Map.class);
		} catch (Exception e) {
			return;
		}
		sendBroadcast(messageContent, "AlertCancle");
		if (rmdFragmentRunning) {
			Intent intent = new Intent();
			intent.setAction(ALERT_FRAGMENT_ACTION);
			mContext.sendBroadcast(intent);

		}
		String alertContent = MapUtil.getString(messageMap, "note");
		String strAction = "com.android.ui.fragment.RemindFragment";
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.setAction(strAction);
		IntentUtil.setData(intent, messageMap);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(com.jalravel.umsapp.aphone.appid213.R.drawable.app_icon)
				.setTicker(
						mContext.getResources().getString(
								com.jalravel.umsapp.aphone.appid213.R.string.notice_new_remind,
								mContext.getResources().getString(
										R.string.app_name)))
				.setContentTitle(
						mContext.getResources().getString(R.string.app_name))
				.setContentText(alertContent)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL).build();
		notificationManager.notify(100, notification);
	}

	/**
	 * 聊天房间未打开，首页聊天列表界面通知重新查询数据库未读信息，并重新加载聊天列表
	 */
	private void sendHomeBordercast() {
		Intent intent = new Intent();
		intent.setAction(HOME_ACTION);
		mContext.sendBroadcast(intent);
	}

	private boolean isActivityRunning(String activityName) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(24);
		for (ActivityManager.RunningTaskInfo taskInfo : appTask) {
			if (taskInfo.topActivity.getClassName().equals(activityName)) {
				return true;
			}

		}
		return false;
	}

	private boolean msgFragmentRunning = false;

	public void setMsgFragmentRunning(boolean runFlag) {
		msgFragmentRunning = runFlag;

	}

	private boolean rmdFragmentRunning = false;

	public void setRmdFragmentRunning(boolean runFlag) {
		rmdFragmentRunning = runFlag;

	}

	private String runningRoomId = "";

	public void setRunningRoomId(String roomId) {

		runningRoomId = roomId;
	}

	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = mContext.getPackageName();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	private static boolean isScreenOn(PowerManager pm) {
		boolean screenState;
		try {
			screenState = (Boolean) mReflectScreenState.invoke(pm);
		} catch (Exception e) {
			screenState = false;
		}
		return screenState;
	}

	private void sendBroadcast(String msgContent, String action) {
		Intent intent = new Intent();
		if ("SingleChatActivity".equals(action)) {
			intent.setAction(ACTION_SINGLE_CHAT);
		} else if ("GroupChatActivity".equals(action)) {
			intent.setAction(ACTION_GROUP_CHAT);
			intent.putExtra("flag", "refresh");
		} else if ("NewsMessageActivity".equals(action)) {
			intent.setAction(ACTION_WEIXIN_MESSAGE);
		} else if ("HomeActivity".equals(action)) {
			intent.setAction(HOME_ACTION);
		} else if ("AlertService".equals(action)) {
			intent.setAction(ALERT_SERVICE_ACTION);

		} else if ("AlertCancle".equals(action)) {
			intent.setAction(REMIND_CANCLE);
		}
		intent.putExtra("Msg", msgContent);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);

	}

	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = String.valueOf(l).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	public void openNotification(String messageContent) {
		Log.i("TAG", "openNotification: =====>");
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		JPushInterface.clearAllNotifications(mContext);
		gotoHomeActivity(messageContent);

	}

	private void gotoHomeActivity(String messageContent) {

		Intent intent = new Intent(mContext, HomeActivity.class);

		Map<String, Object> messageMap;

		if (TextUtils.isEmpty(messageContent)) {
			messageMap = ObjectFactory.newHashMap();
		} else {
			try {
				messageMap = (Map<String, Object>) JSON.parseObject(
						messageContent, Map.class);
			} catch (Exception e) {
				messageMap = ObjectFactory.newHashMap();
			}

			String webViewUrl = getWebViewUrl(messageMap);

			if (!TextUtils.isEmpty(webViewUrl)) {
				messageMap.put("needWebView", true);
				messageMap.put("url", webViewUrl);
			}
		}

		messageMap.put("radioSelectPosition", 1);
		IntentUtil.setData(intent, messageMap);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private String getWebViewUrl(Map<String, Object> messageMap) {
		String goUrlFlag = MapUtil.getString(messageMap, "is_toUrl");
		String url = MapUtil.getString(messageMap, "url");
		String messageType = MapUtil.getString(messageMap, "messageType");
		String finalUrl = null;

		if ("link".equals(messageType) && "0".equals(goUrlFlag)) { // 需要打开H5页面的链接
			Intent extIntent = new Intent(mContext, MyWebViewActivity.class);
			Map<String, Object> extParamMap = new HashMap<>();
			try {
				finalUrl = URLEncoder.encode(url, "UTF-8");
			} catch (Exception e) {
				finalUrl = url;
			}

		}
		return finalUrl;
	}
}
