package com.fenronix.khbuilib.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Tells when the Home key is pressed (or held for the recent apps), from the system's
 * close-system-dialogs broadcast.
 */
class HomeWatcher(private val context: Context) {
    private var listener: OnHomePressedListener? = null
    private var receiver: BroadcastReceiver? = null

    fun setOnHomePressedListener(listener: OnHomePressedListener) {
        this.listener = listener
    }

    fun startWatch() {
        if (receiver != null) return
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.getStringExtra(KEY_REASON)) {
                    REASON_HOME_KEY -> listener?.onHomePressed()
                    REASON_RECENT_APPS -> listener?.onHomeLongPressed()
                }
            }
        }
        receiver = r
        context.registerReceiver(r, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    fun stopWatch() {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }

    companion object {
        private const val KEY_REASON = "reason"
        private const val REASON_HOME_KEY = "homekey"
        private const val REASON_RECENT_APPS = "recentapps"
    }
}
