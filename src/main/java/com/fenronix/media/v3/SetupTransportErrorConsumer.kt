/*
 * Error callback for setup-transport streams that only prints the stack trace.
 */
package com.fenronix.media.v3

import io.reactivex.functions.Consumer

object SetupTransportErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        it.printStackTrace()
    }
}
