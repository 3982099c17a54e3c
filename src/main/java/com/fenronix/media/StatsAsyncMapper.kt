package com.fenronix.media

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Asks for the consumer's stats: "@getStats" goes out with the emitter that takes the report.
 */
class StatsAsyncMapper(private val consumer: Consumer) : Function<Unit, ObservableSource<Any>> {
    override fun apply(t: Unit): ObservableSource<Any> {
        return Observable.create { emitter -> consumer.safeEmit("@getStats", emitter) }
    }
}
