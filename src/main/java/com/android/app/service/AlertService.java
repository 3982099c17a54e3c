package com.android.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.android.app.db.GlobalDB;
import com.android.app.ui.activity.AlertDlg;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 提醒闹钟服务：运行期间为每条未撤销、未到期的提醒（alertId、dateAlert）设闹钟，到点打开 AlertDlg
 * （extra "alertMsg" 为提醒 JSON，AlertDlg 自行播放铃声）。服务停止时取消所有闹钟。
 * 广播（extra "Msg"）：com.service.AlertService — "remindfragment" 表示提醒列表已存入 GlobalDB，
 * 否则为一条新提醒的 JSON；.delete — 隐藏的提醒；.cancle — 撤销的提醒。
 */
public class AlertService extends Service {

	public static final String ACTION_ALERT = "com.service.AlertService";
	public static final String ACTION_DELETE = "com.service.AlertService.delete";
	public static final String ACTION_CANCLE = "com.service.AlertService.cancle";
	private static final String MSG_REMIND_LIST = "remindfragment";

	private AlarmManager alarmManager;
	private final Set<String> scheduledIds = new HashSet<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ALERT);
		filter.addAction(ACTION_DELETE);
		filter.addAction(ACTION_CANCLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(alertReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alertReceiver, filter);
		}
		scheduleSavedAlerts();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(alertReceiver);
		for (String alertId : new HashSet<String>(scheduledIds)) {
			cancelAlert(alertId);
		}
		super.onDestroy();
	}

	private void scheduleSavedAlerts() {
		for (Map<String, String> remind : GlobalDB.getInstance(this).getAllUseableRemindList()) {
			scheduleAlert(remind);
		}
	}

	private void scheduleAlert(Map<String, ?> alert) {
		String alertId = MapUtil.getString(alert, "alertId");
		long dateAlert = MapUtil.getLong(alert, "dateAlert");
		if ("".equals(alertId) || dateAlert < TimeUtil.getCurrentUtcTime()) {
			return;
		}
		MyLog.d("AlertService schedule " + alertId + " at " + dateAlert);
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, dateAlert, alertIntent(alertId, alert));
		scheduledIds.add(alertId);
	}

	private void cancelAlert(String alertId) {
		alarmManager.cancel(alertIntent(alertId, null));
		scheduledIds.remove(alertId);
	}

	/**
	 * 每条提醒一个 PendingIntent（request code 取 alertId 的 hash），取消时据此找回。
	 */
	private PendingIntent alertIntent(String alertId, Map<String, ?> alert) {
		Intent intent = new Intent(this, AlertDlg.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (alert != null) {
			intent.putExtra("alertMsg", JSON.toJSONString(alert));
		}
		return PendingIntent.getActivity(this, alertId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private BroadcastReceiver alertReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String msg = intent.getStringExtra("Msg");
			if (ACTION_ALERT.equals(action) && MSG_REMIND_LIST.equals(msg)) {
				for (String alertId : new HashSet<String>(scheduledIds)) {
					cancelAlert(alertId);
				}
				scheduleSavedAlerts();
				return;
			}
			Map<String, Object> alert;
			try {
				alert = JSON.parseObject(msg);
			} catch (Exception e) {
				return;
			}
			if (alert == null) {
				return;
			}
			String alertId = MapUtil.getString(alert, "alertId");
			if (ACTION_ALERT.equals(action)) {
				scheduleAlert(alert);
			} else if (ACTION_CANCLE.equals(action)) {
				GlobalDB.getInstance(context).alreadyCancleRemind(alertId);
				cancelAlert(alertId);
			} else if (ACTION_DELETE.equals(action)) {
				cancelAlert(alertId);
			}
		}
	};
}
