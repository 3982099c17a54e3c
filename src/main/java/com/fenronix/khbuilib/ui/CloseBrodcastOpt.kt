/*
 * Each call builds a fresh OptItem with index 6, colored from the same hex string as
 * CancelHostOpt.
 */
package com.fenronix.khbuilib.ui

import android.graphics.Color

internal object CloseBrodcastOpt : () -> OptItem{
    override operator fun invoke() : OptItem {
        return OptItem("关闭广播此路视频").apply { index = 6
            color = Color.parseColor("#DC143C")
        }
    }
}
