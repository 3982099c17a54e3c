/*
 * Each call builds a new DialogUserListOpt, just as OptDialogProvider does.
 */
package com.fenronix.khbuilib.ui

internal object OptYqDialogProvider : () -> DialogUserListOpt{
    override operator fun invoke() : DialogUserListOpt {
        val duyqlo = DialogUserListOpt()
        return duyqlo
    }
}
