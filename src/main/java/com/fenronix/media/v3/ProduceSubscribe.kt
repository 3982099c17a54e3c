/*
 * Builds the produce request for one local send and turns the reply into a ProduceNetResult on the
 * subscriber's emitter. The request goes out as a "produce" event on the owning transport,
 * carrying a callback for the reply and an errback for failures.
 */
package com.fenronix.media.v3

import com.fenronix.media.utils.JSONUtils

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import kotlin.Pair

internal class ProduceSubscribe(val owner: ProduceRequest, val tsr: Pair<String, RTCRtpParameters>) : ObservableOnSubscribe<ProduceNetResult> {
    override fun subscribe(it: ObservableEmitter<ProduceNetResult>) {
        var createProducerRequest = CreateProducerRequest()
        createProducerRequest.transportId = owner.owner.id
        createProducerRequest.kind = owner.produceOptions.track.kind()
        createProducerRequest.rtpParameters = tsr.second
        createProducerRequest.appData = owner.produceOptions.appData as AppData?
        createProducerRequest.paused = owner.produceOptions.paused

        // exeProduce reads rtpPam after this stage to build the Producer, so it is stored before
        // the request is emitted.
        owner.owner.rtpPam = tsr.second

        // Parses the JSON reply and adds the local id from the handler's send result, so the next
        // stage has both the server id and the local id.
        var callback: (Any) -> Unit = { result ->
            var netResult = result as String
            var pnr = JSONUtils.getInstance().fromJson(netResult, ProduceNetResult::class.java)
            pnr.localId = tsr.first
            it.onNext(pnr)
        }
        var errback: (Throwable) -> Unit = ProduceErrback(it)

        this.owner.owner.logger.debug("requestProduce:${JSONUtils.getInstance().toJson(createProducerRequest)}")

        owner.owner.safeEmit("produce", createProducerRequest, callback, errback)

    }
}
