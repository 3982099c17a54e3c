/*
 * Each call returns a new OptItem with index 9, leaving color at OptItem's default.
 */
package com.fenronix.khbuilib.ui

internal object SetJointHostOpt : () -> OptItem{
    override operator fun invoke() : OptItem {
        return OptItem("设为联席主持人").apply { index = 9 }
    }
}
