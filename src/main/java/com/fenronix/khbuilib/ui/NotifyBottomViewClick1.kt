/*
 * A click sends a host application for the local user, naming the current host.
 */
package com.fenronix.khbuilib.ui

import android.view.View
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation

internal object NotifyBottomViewClick1 : View.OnClickListener{
    override fun onClick(it: View?) {
        // A null local user or id returns before anything is sent.
        MsgSendTransferStation.instance.applyHost(
            "user",
            ConfRoom.instance.localUser?.id ?: return,
            "",
            ConfRoom.instance.currentHostPeerId ?: ""
        )
    }
}
