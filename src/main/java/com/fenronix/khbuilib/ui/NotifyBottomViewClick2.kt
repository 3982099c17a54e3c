/*
 * Sends the same host application as NotifyBottomViewClick1, naming the current host.
 */
package com.fenronix.khbuilib.ui

import android.view.View
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation

internal object NotifyBottomViewClick2 : View.OnClickListener{
    override fun onClick(it: View?) {
        // Nothing is sent when the local user or its id is null.
        MsgSendTransferStation.instance.applyHost(
            "user", ConfRoom.instance.localUser?.id ?: return, "",
            ConfRoom.instance.currentHostPeerId ?: ""
        )
    }
}
