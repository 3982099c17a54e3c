/*
 * Each call builds a fresh OptItem with index 2 and the same hex color as CancelHostOpt.
 */
package com.fenronix.khbuilib.ui

import android.graphics.Color

internal object PauseVideoOpt : () -> OptItem {
    override operator fun invoke(): OptItem {
        return OptItem("停止观看").apply {
            index = 2
            color = Color.parseColor("#DC143C")
        }
    }
}
