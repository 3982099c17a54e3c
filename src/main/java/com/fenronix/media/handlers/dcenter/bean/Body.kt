package com.fenronix.media.handlers.dcenter.bean

/**
 * The body of a pub-msg; which fields are set depends on the message name.
 */
data class Body(
    var peerId: String? = null,
    var producerId: String? = null,
    var consumerId: String? = null,
    var deviceId: String? = null,
    var nickname: String? = null,
    var conf_id: Long? = null,
    var srcLanCode: String? = null,
    var srcText: String? = null,
    var relieve: Boolean? = null,
    var role: String? = null,
    var target: String? = null,
    var message: String? = null,
    var type: String? = null,
    var open: Boolean? = null,
    var layout: String? = null,
    var broadcast: Boolean? = null,
    var text: String? = null,
    var name: String? = null,
    var sender: String? = null,
    var picture: String? = null
)
