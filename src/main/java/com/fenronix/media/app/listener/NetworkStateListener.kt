/*
 * Routes connection state strings and optional messages to onNetworkState on the Android main
 * thread, where implementers react by overriding it.
 */
package com.fenronix.media.app.listener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

interface NetworkStateListener {

    /**
     * These constants list the expected states, but onNetwork accepts any string and does not
     * check it against them.
     */
    companion object {
        const val EVENT_RECONNECTING = "EVENT_RECONNECTING"
        const val EVENT_RECONNECT_FAILED = "EVENT_RECONNECT_FAILED"
        const val EVENT_RECONNECT = "EVENT_RECONNECT"

        const val EVENT_CONNECTING = "EVENT_CONNECTING"
        const val EVENT_CONNECT_ERROR = "EVENT_CONNECT_ERROR"
        const val EVENT_CONNECT_TIMEOUT = "EVENT_CONNECT_TIMEOUT"
        const val EVENT_CONNECT = "EVENT_CONNECT"
        const val EVENT_DISCONNECT = "EVENT_DISCONNECT"
    }

    // Forwards the state to onNetworkState on the Android main thread
    fun onNetwork(state:String, msg:String?){
        // Each call creates its own one-item stream and drops the subscription handle.
        Observable.just(Pair(state, msg))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onNetworkState(it.first,it.second)
            }
    }

    /**
     * The default body does nothing, so every event is ignored unless this is overridden.
     */
    fun onNetworkState(state: String, msg: String?) {

    }
}
