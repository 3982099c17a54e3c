package com.fenronix.media.handlers.dcenter

import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.dcenter.bean.SocketEventData
import org.json.JSONObject

/**
 * A station messages pass through. By default a message of the given socket event type goes on
 * the bus for the socket to send.
 */
interface MsgTransferStation {
    fun pushMsg(jStr: String, type: String) {
        RxBus.send(SocketEventData(type, JSONObject(jStr)))
    }
}
