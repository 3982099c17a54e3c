/*
 * Subscribes to a stopReceiving command's result and discards it.
 */
package com.fenronix.media.v3

import io.reactivex.functions.Consumer

internal object StopReceivingAck : Consumer<Any> {
    override fun accept(it: Any?) {
    }
}
