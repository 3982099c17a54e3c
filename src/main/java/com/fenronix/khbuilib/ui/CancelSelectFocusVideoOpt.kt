/*
 * Each call returns a new OptItem with index 8, leaving color at OptItem's default.
 */
package com.fenronix.khbuilib.ui

internal object CancelSelectFocusVideoOpt : () -> OptItem{
    override operator fun invoke() : OptItem {
        return OptItem("取消选定视频").apply { index= 8
         }
    }
}
