/*
 * Each call creates a new DialogAllMute, so callers never share one dialog instance.
 */
package com.fenronix.khbuilib.ui

internal object AllMuteDialogProvider : () -> DialogAllMute{
    override operator fun invoke() : DialogAllMute {
        return DialogAllMute()
    }
}
