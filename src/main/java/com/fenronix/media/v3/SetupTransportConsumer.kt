/*
 * Success callback for setup-transport streams that ignores every emitted value.
 */
package com.fenronix.media.v3

import io.reactivex.functions.Consumer

object SetupTransportConsumer : Consumer<Any> {
    override fun accept(it: Any) {
        // Results are ignored
    }
}
