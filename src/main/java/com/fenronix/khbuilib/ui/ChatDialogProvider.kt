/*
 * Each call creates a new DialogUserChat, so every caller gets its own dialog.
 */
package com.fenronix.khbuilib.ui

import com.fenronix.khbuilib.chat.DialogUserChat

internal object ChatDialogProvider : () -> DialogUserChat{
    override operator fun invoke() : DialogUserChat {
        return DialogUserChat()
    }

}
