package com.fenronix.media.handlers.dcenter.bean

/**
 * The server closed this client (cl-closed); codes 6 and 7 mean leave the meeting.
 */
data class CLCloseEventData(var action: String? = null, var msg: String = "", var code: Int = 0)
