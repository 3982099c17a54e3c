package com.fenronix.khbuilib.ui.dialog.listener

import android.widget.AdapterView
import android.view.View

/**
 * An item of a SheetDialog was tapped.
 */
fun interface OnSheetItemClickL {
    fun onOperItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
}
