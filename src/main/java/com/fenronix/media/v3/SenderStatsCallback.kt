/*
 * Answers a stats request by looking up the sender's local id in the delivered report and emitting
 * that entry.
 */
package com.fenronix.media.v3

import io.reactivex.ObservableEmitter

import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport

internal class SenderStatsCallback(val owner: SenderStatsSubscribe, val emitter: ObservableEmitter<org.webrtc.RTCStats>) : RTCStatsCollectorCallback {
    override fun onStatsDelivered(rtcsr: RTCStatsReport) {
        var stats = rtcsr.statsMap[owner.localId]

        // A missing entry ends the stream with an error instead of leaving it silent.
        if (stats == null) {
            emitter.onError(Throwable(""))
            return
        }
        emitter.onNext(stats)
    }
}
