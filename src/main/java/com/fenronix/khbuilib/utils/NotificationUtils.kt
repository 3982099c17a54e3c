/*
 * Starts and stops KHBService, keeping the Intent used to start it so that repeated start calls
 * are ignored until the service is stopped.
 */
package com.fenronix.khbuilib.utils

import android.content.Context
import android.content.Intent
import com.fenronix.khbuilib.service.KHBService

class NotificationUtils {

    var khbService: Intent? = null
    fun sendBackServiceNotification(context: Context) {
        // A non-null Intent means the service was already started, so the function returns here.
        khbService?.apply {
            return
        }

        khbService = Intent(context, KHBService::class.java)
        context.startService(khbService)
    }

    fun cancelBackServiceNotification(context: Context) {

        // Clearing the field after stopping allows the next send call to start the service again.
        khbService?.apply {
            context.stopService(this)
            khbService = null
        }
    }

    companion object {
        const val CHANNEL_ID_BACK_CONF = "notification_back_conf"
        const val ID_ID_BACK_CONF = 0x01
        val instance: NotificationUtils by lazy { NotificationUtils() }
    }
}
