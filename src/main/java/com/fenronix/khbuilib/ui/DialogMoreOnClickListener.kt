package com.fenronix.khbuilib.ui

/**
 * An item of the "more" dialog was tapped; tag is the item's label.
 */
interface DialogMoreOnClickListener {
    fun onClick(tag: String)
}
