/*
 * Each call builds a fresh OptItem with index 10 and the same hex color as CancelHostOpt.
 */
package com.fenronix.khbuilib.ui

import android.graphics.Color

internal object CancelJointHostOpt : () -> OptItem{
    override operator fun invoke() : OptItem {
        return OptItem("取消联席主持人").apply { index = 10
            color = Color.parseColor("#DC143C")
        }
    }
}
