package com.fenronix.khbuilib.ui

import android.app.Activity
import android.app.AlertDialog
import com.fenronix.khbuilib.R

/**
 * How to share the local desktop: from a computer that joins the same meeting.
 */
object GuideDialog {
    @JvmStatic
    fun startAlertChild(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.tip)
            .setMessage("请在电脑上加入本会议，即可共享本地桌面")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
