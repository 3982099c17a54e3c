package com.android.app.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.app.manager.JPushNotificationManager;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送到达：推送的附加字段（消息 JSON）交给 JPushNotificationManager 处理并发通知；点开极光的通知时由它打开主页
 */
public class JPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		JPushNotificationManager manager = JPushNotificationManager.getInstance(context.getApplicationContext());
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			manager.openNotification(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		} else {
			manager.addMessage(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		}
	}
}
