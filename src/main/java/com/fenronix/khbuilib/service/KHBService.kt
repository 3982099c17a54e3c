/*
 * Runs as a foreground service that keeps a persistent notification up while a conference is
 * active. Each start command builds a launcher-style intent for KHBActivity and makes sure the
 * notification channel exists on Android O and later. It then fills the notification from the
 * engine's notificationConfig, using built-in defaults where needed, and calls startForeground.
 * onDestroy takes the notification down again.
 */
package com.fenronix.khbuilib.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.engine.KHBEngine
import com.fenronix.khbuilib.ui.KHBActivity
import com.fenronix.khbuilib.utils.NotificationUtils

class KHBService : Service() {

    /**
     * Returns null, so the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationIntent = Intent(Intent.ACTION_MAIN)
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        notificationIntent.component =
            ComponentName(applicationContext, KHBActivity::class.java)
        // With the launcher action and category, these flags make tapping the notification act
        // like opening the app from the launcher.
        notificationIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        val pendingIntent =
            PendingIntent.getActivity(applicationContext, 0, notificationIntent, 0)

        // 通知渠道的id
        val notificationChanner = "notification_back_conf"
        val notificationManager = applicationContext.getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; on older versions the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel =
                NotificationChannel(
                    notificationChanner,
                    notificationChanner,
                    NotificationManager.IMPORTANCE_HIGH
                )
            // 注册通道，注册后除非卸载再安装否则不改变
            notificationManager.createNotificationChannel(mChannel)
        }
        /**
         * 使用Notifaction Builder
         */
        val icon = KHBEngine.instance.notificationConfig?.getIcon() ?: R.mipmap.icon_launcher
        val contentTitle = KHBEngine.instance.notificationConfig?.getContentTitle() ?: "UCLink"
        val contentText = KHBEngine.instance.notificationConfig?.getContentText() ?: "会议中进行中..."
        // The icon, title and text each fall back to a built-in default when notificationConfig or
        // that getter yields null. So a config that supplies only a title still gets the default
        // icon and text.
        val notification =
            NotificationCompat.Builder(applicationContext, notificationChanner)
                .setSmallIcon(
                    icon
                )
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
        val notification_reality: Notification = notification
        notification_reality.contentIntent = pendingIntent
        // Plain assignment replaces any flags the builder set, leaving only FLAG_NO_CLEAR so the
        // user cannot swipe the notification away.
        notification_reality.flags = Notification.FLAG_NO_CLEAR
        startForeground(NotificationUtils.ID_ID_BACK_CONF, notification_reality)

        return super.onStartCommand(notificationIntent, flags, startId)
    }

    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
    }
}
