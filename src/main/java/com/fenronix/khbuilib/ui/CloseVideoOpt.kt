/*
 * Each call returns a new OptItem with index 0 and the hex color that CancelHostOpt uses.
 */
package com.fenronix.khbuilib.ui

import android.graphics.Color

internal object CloseVideoOpt : () -> OptItem{
    override operator fun invoke() : OptItem {
        return OptItem("关闭摄像头").apply { index = 0
        color = Color.parseColor("#DC143C")
        }
    }
}
