/*
 * Each call returns a new OptItem with index 2, leaving color at OptItem's default.
 */
package com.fenronix.khbuilib.ui

internal object VideoModeGalleryOpt : () -> OptItem {
    override operator fun invoke() : OptItem {
        return  OptItem("画廊").apply {
            index = 2
        }

    }
}
