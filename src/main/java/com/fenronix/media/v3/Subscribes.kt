package com.fenronix.media.v3

import com.fenronix.media.CommandQueue
import com.fenronix.media.Consumer
import com.fenronix.media.InvalidStateError
import com.fenronix.media.Producer
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.webrtc.MediaStreamTrack
import org.webrtc.RTCStats

/*
 * The Observable sources of Transport and Handler: results, and the errors of calls that cannot go on.
 */

internal class ExecCommandSubscribe(private val command: CommandQueue.Command) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onError(Exception("unknown method ${command.method}"))
    }
}

internal class ExecErrorSubscribe(private val error: Exception) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onError(error)
    }
}

internal class ConsumeRejected(private val consumeOptions: ConsumeOptions) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onError(Exception("cannot consume ${consumeOptions.kind} ${consumeOptions.id}: unsupported RTP parameters"))
    }
}

internal class ConsumerReadySubscribe(private val consumer: Consumer) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onNext(consumer)
    }
}

internal class ProducerReadySubscribe(private val producer: Producer) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onNext(producer)
    }
}

internal class ProduceUnsupportedKindSubscribe(private val track: MediaStreamTrack) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onError(Exception("cannot produce ${track.kind()}"))
    }
}

internal class SenderStatsSubscribe(private val transport: Transport, val localId: String) : ObservableOnSubscribe<RTCStats> {
    override fun subscribe(emitter: ObservableEmitter<RTCStats>) {
        val handler = transport.handler
        if (handler == null) emitter.onError(InvalidStateError("closed"))
        else handler.getStats(SenderStatsCallback(this, emitter))
    }
}

/**
 * Asks the app, through "@connect", to connect the transport on the server; completes when the
 * app calls back.
 */
internal class SetupTransportSubscribe(private val handler: Handler, private val dtlsParameters: RTCDtlsParameters) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val callback: (Any?) -> Unit = {
            emitter.onNext(it ?: Unit)
            emitter.onComplete()
        }
        val errback: (Any) -> Unit = { emitter.tryOnError(it as? Throwable ?: Exception(it.toString())) }
        handler.safeEmit("@connect", dtlsParameters, callback, errback)
    }
}

internal open class ErrorSubscribe(private val message: String) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onError(InvalidStateError(message))
    }
}

internal object RestartIceClosed : ErrorSubscribe("closed")
internal object RestartIceMissing : ErrorSubscribe("missing iceParameters")
internal object UpdateIceClosed : ErrorSubscribe("closed")
internal object ProduceNotSend : ErrorSubscribe("not a sending Transport")
internal object ProduceTrackEnded : ErrorSubscribe("track ended")
internal object ConsumeClosed : ErrorSubscribe("closed")
internal object ConsumeNotRecv : ErrorSubscribe("not a receiving Transport")

/** Asks the server to create the producer for what the handler sends: (localId, rtpParameters). */
internal class ProduceRequest(val owner: Transport, val produceOptions: ProduceOptions) :
    Function<Pair<String, RTCRtpParameters>, ObservableSource<ProduceNetResult>> {
    override fun apply(pair: Pair<String, RTCRtpParameters>): ObservableSource<ProduceNetResult> {
        return Observable.create(ProduceSubscribe(this, pair))
    }
}

internal class ProduceErrback(private val emitter: ObservableEmitter<ProduceNetResult>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        emitter.tryOnError(error)
    }
}
