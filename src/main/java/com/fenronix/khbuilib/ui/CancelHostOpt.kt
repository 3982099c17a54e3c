/*
 * Each call builds a fresh OptItem with index 8 and its color parsed from a hex string.
 */
package com.fenronix.khbuilib.ui

import android.graphics.Color

internal object CancelHostOpt : () -> OptItem{
    override operator fun invoke() : OptItem {
        return OptItem("取消主持人").apply { index = 8
            color = Color.parseColor("#DC143C")
        }
    }
}
