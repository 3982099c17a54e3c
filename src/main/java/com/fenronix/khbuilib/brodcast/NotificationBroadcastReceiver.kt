/*
 * Cancels a posted notification when this broadcast arrives, using the notification ID carried as
 * an int extra under the key TYPE, then matches the intent's action.
 */
package com.fenronix.khbuilib.brodcast

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationBroadcastReceiver : BroadcastReceiver() {
    val TYPE = "type"
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // 通知的唯一 ID。
        val type = intent?.getIntExtra(TYPE, -1)

        // getIntExtra returns -1 when the extra is absent, so only a supplied ID reaches cancel.
        if (type != -1) {
            val notificationManager =
                    context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(type!!)
        }
        when (action) {
            "notification_clicked" -> {
            }
        }

    }

    private fun onNotificationClick() {

    }
}
