/*
 * Each call returns a new OptItem with index 5, leaving color at OptItem's default.
 */
package com.fenronix.khbuilib.ui

internal object OpenBrodcastOpt : () -> OptItem {
    override operator fun invoke() : OptItem {
      return  OptItem("广播此路视频").apply {
            index = 5
        }
    }
}
