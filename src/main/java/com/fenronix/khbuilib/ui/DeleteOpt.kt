/*
 * Each call returns a new OptItem with index 11, leaving color at OptItem's default.
 */
package com.fenronix.khbuilib.ui

internal object DeleteOpt : () -> OptItem{
    override operator fun invoke() : OptItem {
        return OptItem("移除").apply { index= 11
         }

    }
}
