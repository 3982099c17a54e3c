package com.fenronix.media

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Named events with listeners that get the emitted arguments as an array. safeEmit keeps a
 * failing listener from reaching the emitter.
 */
open class EnhancedEventEmitter(private val logger: Logger) {
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<(Array<Any>) -> Unit>>()

    fun on(event: String, listener: (Array<Any>) -> Unit) {
        listeners.getOrPut(event) { CopyOnWriteArrayList() }.add(listener)
    }

    fun removeListener(event: String, listener: (Array<Any>) -> Unit) {
        listeners[event]?.remove(listener)
    }

    /** true when the event had listeners */
    @Suppress("UNCHECKED_CAST")
    fun emit(event: String, vararg args: Any?): Boolean {
        val list = listeners[event] ?: return false
        for (listener in list) {
            listener(args as Array<Any>)
        }
        return list.isNotEmpty()
    }

    fun safeEmit(event: String, vararg args: Any?): Boolean {
        return try {
            emit(event, *args)
        } catch (e: Exception) {
            logger.error("safeEmit() event listener threw an error [event:$event]: $e")
            false
        }
    }

    /**
     * Emits the event with a callback and an errback appended to the arguments; what the
     * listener passes to them goes to emitter (and to the returned Observable).
     */
    fun safeEmitAsPromise(emitter: ObservableEmitter<Any>, event: String, vararg args: Any?): Observable<Any> {
        return Observable.create { inner ->
            val callback: (Any?) -> Unit = { result ->
                emitter.onNext(result ?: Unit)
                inner.onNext(result ?: Unit)
                inner.onComplete()
            }
            val errback: (Throwable) -> Unit = { error ->
                emitter.tryOnError(error)
                inner.tryOnError(error)
            }
            safeEmit(event, *args, callback, errback)
        }
    }
}
