/*
 * Receives each stats result but does nothing with it.
 */
package com.fenronix.media

object StatsResultConsumer : io.reactivex.functions.Consumer<Any> {
    override fun accept(ireport: Any) {
    }
}
