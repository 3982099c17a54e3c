/*
 * Each call returns a new OptItem with index 7, leaving color at OptItem's default.
 */
package com.fenronix.khbuilib.ui

internal object SetHostOpt : () -> OptItem{
    override operator fun invoke() : OptItem {
        return OptItem("设为主持人").apply { index = 7 }
    }
}
