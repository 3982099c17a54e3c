package com.fenronix.khbuilib.ui.dialog.listener

import android.app.Dialog

/**
 * A button of a NormalDialog was tapped.
 */
fun interface OnBtnClickL {
    fun onBtnClick(dialog: Dialog)
}
