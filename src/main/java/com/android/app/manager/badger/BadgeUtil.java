package com.android.app.manager.badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.custom.MyManager;

/**
 * 桌面图标角标：保存未读数并以启动器通用的 BADGE_COUNT_UPDATE 广播通知桌面。
 */
public class BadgeUtil {

	public static final String BADGE_COUNT = "badgeCount";

	/**
	 * @param notification    随角标一起发出的通知，可为 null（仅更新角标）
	 * @param notifyId        该通知的 id
	 * @param thisNotifyCount 该通知代表的消息数（写入 Notification.number）
	 * @param count           桌面角标显示的未读总数，0 为清除
	 */
	public static void sendBadgeNotification(Notification notification, int notifyId, Context context,
			int thisNotifyCount, int count) {
		MyManager.getMyPreference().write(BADGE_COUNT, count);

		if (notification != null) {
			notification.number = thisNotifyCount;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notifyId, notification);
		}

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcher = launchIntent != null ? launchIntent.getComponent() : null;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcher != null ? launcher.getClassName() : "");
		context.sendBroadcast(intent);
	}
}
