package com.fenronix.media

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs commands one at a time, in the order their Observables are subscribed. For each command it
 * emits "exec" with [Command, PromiseHolder]; the listener sets holder.promise at once, and the
 * promise's first value (or error) is the command's result. The next command starts after that.
 */
class CommandQueue : EnhancedEventEmitter(Logger("CommandQueue")) {
    class Command(val method: String, val data: Any?)

    class PromiseHolder {
        var promise: Observable<Any>? = null
    }

    private val queue = LinkedList<Pair<Command, ObservableEmitter<Any>>>()
    private var busy = false
    private var closed = false

    fun push(method: String, data: Any?): Observable<Any> {
        val command = Command(method, data)
        return Observable.create { emitter ->
            synchronized(this) {
                if (closed) {
                    emitter.tryOnError(InvalidStateError("closed"))
                    return@create
                }
                queue.add(Pair(command, emitter))
            }
            next()
        }
    }

    fun close() {
        val pending: List<Pair<Command, ObservableEmitter<Any>>>
        synchronized(this) {
            closed = true
            pending = ArrayList(queue)
            queue.clear()
        }
        pending.forEach { it.second.tryOnError(InvalidStateError("closed")) }
    }

    private fun next() {
        val item: Pair<Command, ObservableEmitter<Any>>
        synchronized(this) {
            if (busy || queue.isEmpty()) return
            busy = true
            item = queue.removeFirst()
        }
        val (command, emitter) = item
        val finished = AtomicBoolean(false)
        val done = { result: Any?, error: Throwable? ->
            if (finished.compareAndSet(false, true)) {
                when {
                    error != null -> emitter.tryOnError(error)
                    result != null -> {
                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                    else -> emitter.onComplete()
                }
                synchronized(this) { busy = false }
                next()
            }
        }
        val holder = PromiseHolder()
        try {
            emit("exec", command, holder)
        } catch (e: Exception) {
            done(null, e)
            return
        }
        val promise = holder.promise
        if (promise == null) {
            done(null, InvalidStateError("no result for command ${command.method}"))
            return
        }
        promise.take(1).subscribe({ done(it, null) }, { done(null, it) }, { done(null, null) })
    }
}
