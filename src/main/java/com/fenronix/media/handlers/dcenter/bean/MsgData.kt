package com.fenronix.media.handlers.dcenter.bean

/**
 * A pub-msg as the server relays it.
 */
data class MsgData(
    var id: Any? = null,
    var save: Int = 0,
    var to: String = "",
    var from: String? = null,
    var name: String? = null,
    var body: Body? = null,
    var ts: Long? = null
)

/** a pub-msg (or the undoing of one, for del-msg) for the screen; type names what happened */
data class PubMsgEventData(var type: String, var data: MsgData)

/** the server-history reply: the saved messages */
data class ServerHistoryData(var msgs: List<MsgData>? = null)
