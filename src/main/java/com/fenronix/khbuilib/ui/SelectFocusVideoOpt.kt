/*
 * Each call returns a new OptItem with index 8, leaving color at OptItem's default.
 */
package com.fenronix.khbuilib.ui

internal object SelectFocusVideoOpt : () -> OptItem {
    override operator fun invoke() : OptItem {
        return  OptItem("选定视频").apply {
            index= 8
        }
    }
}
