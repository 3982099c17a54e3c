package com.fenronix.media.handlers.dcenter.bean

/**
 * One chat message; id is the sender's peer id.
 */
data class ChatEventData(var to: String, var id: String, var save: Int, var data: ChatMessage) {
    var from: String = ""
    var ts: Long? = null
}

data class ChatMessage(var type: String = "message", var text: String = "", var name: String = "") {
    var sender: String = ""
    var picture: String? = null
}
