package com.fenronix.media.app.listener

/**
 * Gets the server's acknowledgement of a socket message.
 */
interface KHBAck {
    fun call(args: Any?)
}
