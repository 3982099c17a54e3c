/*
 * Each call returns a new OptItem with index 1, leaving color at OptItem's default.
 */
package com.fenronix.khbuilib.ui

internal object VideoModePipOpt : () -> OptItem {
    override operator fun invoke() : OptItem {
        return  OptItem("缩略图").apply {
            index = 1
        }
    }
}
