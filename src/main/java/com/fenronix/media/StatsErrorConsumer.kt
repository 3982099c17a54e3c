/*
 * Prints the stack trace of each error it receives.
 */
package com.fenronix.media

object StatsErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
