/*
 * A click calls relieveAllMute on the shared MsgSendTransferStation instance, and the clicked view
 * is ignored.
 */
package com.fenronix.khbuilib.ui

import android.view.View
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation

internal object RelieveAllMuteClick : View.OnClickListener{
    override fun onClick(it: View?) {
        MsgSendTransferStation.instance.relieveAllMute()
    }
}
