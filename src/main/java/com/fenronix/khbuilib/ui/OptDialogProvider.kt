/*
 * Each call creates a new DialogUserListOpt, so every caller owns its instance.
 */
package com.fenronix.khbuilib.ui

internal object OptDialogProvider : () -> DialogUserListOpt{
    override operator fun invoke() : DialogUserListOpt {
        val dulo = DialogUserListOpt()
        return dulo
    }
}
