package com.fenronix.media.handlers

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The process's event bus. Subscriptions registered for an owner end with unRegister(owner).
 */
object RxBus {
    @JvmField
    val rxBus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    private val subscriptions = HashMap<Any, CompositeDisposable>()

    fun getRxBus(): Subject<Any> = rxBus

    fun send(event: Any) {
        rxBus.onNext(event)
    }

    inline fun <reified T> observe(): Observable<T> = rxBus.ofType(T::class.java)

    @Synchronized
    fun register(owner: Any, disposable: Disposable) {
        subscriptions.getOrPut(owner) { CompositeDisposable() }.add(disposable)
    }

    @Synchronized
    fun unRegister(owner: Any) {
        subscriptions.remove(owner)?.dispose()
    }

    @Synchronized
    fun unRegisterAll() {
        subscriptions.values.forEach { it.dispose() }
        subscriptions.clear()
    }
}

fun Disposable.registerInBus(owner: Any) = RxBus.register(owner, this)

@JvmName("registerDisposableInBus")
fun registerInBus(disposable: Disposable, owner: Any) = RxBus.register(owner, disposable)
