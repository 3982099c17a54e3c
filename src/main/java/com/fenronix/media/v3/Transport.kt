/*
 * Represents one media transport in the send or recv direction, owning a direction-specific
 * handler and a command queue. Public methods check direction, state and arguments, then push a
 * named command. The queue's "exec" event sends each command to _execCommand, which picks an exe
 * method and stores its Observable in the command's promise holder. Producers and consumers
 * created there are kept in maps by id and wired so that their own events push further commands.
 * Handler connect and state events are re-emitted to this transport's listeners while it is open.
 * close tears down the queue, the handler and every producer and consumer.
 */
package com.fenronix.media.v3

import com.fenronix.media.CommandQueue
import com.fenronix.media.Consumer
import com.fenronix.media.ConsumerAppData
import com.fenronix.media.EnhancedEventEmitter
import com.fenronix.media.InvalidStateError
import com.fenronix.media.Logger
import com.fenronix.media.Producer

import io.reactivex.Observable

import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection

/**
 * Constructor values are stored as given. The ICE, DTLS, server and capability data are used only
 * to build the handler, and canProduceByKind decides which track kinds produce accepts.
 */
class Transport(direction: String,
                id: String,
                iceParameters: RTCIceParameters,
                iceCandidates: List<RTCIceCandidateDictionary>,
                dtlsParameters: RTCDtlsParameters,
                iceServers: List<PeerConnection.IceServer>,
                iceTransportPolicy: String,
                proprietaryConstraints: MediaConstraints,
                appData: TransPortAppData?,
                extendedRtpCapabilities: RTCExtendedRtpCapabilities,
                canProduceByKind: HashMap<String, Boolean>,
                logger: Logger = Logger("Transport")) : EnhancedEventEmitter(logger) {

    /**
     * Set only by close and never reset, so each check against it stays true after close.
     */
    var closed: Boolean = false
        private set
    /**
     * Null when Handler.getHandle returns none or after close. Each exe method then yields null or
     * skips its work.
     */
    var handler: Handler? = null
        private set
    val direction: String = direction
    val id: String = id
    val appData = appData
    val extendedRtpCapabilities: RTCExtendedRtpCapabilities = extendedRtpCapabilities
    val canProduceByKind: HashMap<String, Boolean> = canProduceByKind

    // RTP parameters of the last local send, used when the Producer is created
    internal var rtpPam: RTCRtpParameters? = null

    var connectionState = "new"
        private set

    val producers = HashMap<String, Producer>()
    val consumers = HashMap<String, Consumer>()
    internal var logger = logger

    /**
     * Every produce, consume, stop, track, layer and ICE operation runs through this queue rather
     * than calling the handler directly.
     */
    val _commandQueue = CommandQueue()

    /**
     * The exec listener is registered first so that commands pushed later always reach
     * _execCommand.
     */
    init {
        _commandQueue.on("exec") {
            _execCommand(it[0] as CommandQueue.Command, it[1] as CommandQueue.PromiseHolder)
        }

        handler = Handler.getHandle(direction, iceParameters, iceCandidates, dtlsParameters, iceServers, iceTransportPolicy, proprietaryConstraints, extendedRtpCapabilities)

        if (handler != null) {
            when (direction) {
                "send" -> handler = handler as SendHandler
                "recv" -> handler = handler as RecvHandler
            }
        }

        // Must run after the handler is assigned, because it subscribes to this.handler and
        // registers nothing when it is null.
        handleHandler()
    }


    /**
     * Any exception thrown while dispatching, such as a failed cast of command.data, becomes an
     * error Observable instead of escaping the queue listener.
     */
    private fun _execCommand(command: CommandQueue.Command, promiseHolder: CommandQueue.PromiseHolder) {

        this.logger.debug("_execCommand() method = ${command.method}")

        var promise: Observable<Any>? = null
        var holder: CommandQueue.PromiseHolder = promiseHolder
        try {
            when (command.method) {
                "produce" -> {
                    promise = exeProduce(command.data as ProduceOptions)
                }
                "stopSending" -> {
                    promise = exeStopSending(command.data as String)
                }
                "replaceTrack" -> {
                    // The data arrives as [track, localId], the reverse of the method's parameter
                    // order, matching the array a producer forwards with "@replaceTrack".
                    val datas = command.data as Array<Any>
                    promise = replaceTrack(datas[1] as String, datas[0] as MediaStreamTrack)
                }
                "setMaxSpatialLayer" -> {
                    var datas = command.data as Array<Any>
                    // The first element is an Int and is passed to the handler as a string, so 2
                    // becomes "2".
                    promise = setMaxSpatialLayer(datas[0] as Int, datas[1] as Int)
                }
                "consume" -> {
                    promise = exeConsume(command.data as ConsumeOptions)
                }
                "stopReceiving" -> {
                    var datas = command.data as Array<Any>
                    // The data is [id, localId], as pushed by handleConsumer. Only the localId
                    // reaches the handler.
                    promise = stopReceiving(datas[0] as String, datas[1] as String)
                }
                "updateIceServers" -> {
                    // Converts each RTCIceServer into a WebRTC IceServer, with a null username or
                    // credential becoming an empty string.
                    promise = execUpdateIce((command.data as Array<*>).map {
                        val server = it as RTCIceServer
                        PeerConnection.IceServer.builder(server.urls).setUsername(server.username ?: "")
                            .setPassword(server.credential ?: "").createIceServer()
                    })
                }
                "restartIce" -> {
                    promise = execRestartIce(command.data as RTCIceParameters)
                }
                else -> promise = Observable.create(ExecCommandSubscribe(command))
            }

        } catch (e: Exception) {
            // Any other command name falls through to the ExecCommandSubscribe branch above.
            promise = Observable.create(ExecErrorSubscribe(e))
        }
        // The holder may receive null when there is no handler or when a handler call returns
        // null.
        holder.promise = promise
    }

    private fun stopReceiving(consumerId: String, localId: String): Observable<Any>? {
        var p: Observable<Any>? = null
        handler?.let {
            p = it.stopReceiving(localId)
        }

        return p
    }

    private fun exeConsume(consumeOptions: ConsumeOptions): Observable<Any>? {
        // Remote RTP parameters that the extended capabilities cannot receive are rejected through
        // ConsumeRejected without touching the handler.
        var canReceive = Ortc.canReceive(consumeOptions.rtpParameters, extendedRtpCapabilities)
        if (!canReceive) {
            return Observable.create(ConsumeRejected(consumeOptions))
        }

        handler?.let { fl ->
            fl.receive(consumeOptions.id, consumeOptions.kind, consumeOptions.rtpParameters)?.let {
                return it.flatMap { tPair ->
                    var localId = tPair.first
                    var track = tPair.second
                    var consumer = Consumer(consumeOptions.id, localId, consumeOptions.produceId, track, consumeOptions.rtpParameters, consumeOptions.appData)
                    consumer.remotelyPaused = consumeOptions.isPaused

                    this.consumers[consumer.id] = consumer

                    handleConsumer(consumer)

                    return@flatMap Observable.create(ConsumerReadySubscribe(consumer))
                }
            }
        }

        // Reached when there is no handler or receive returned null.
        return null
    }

    /**
     * Wraps this transport and a local id in a SenderStatsSubscribe, whose report lookup is done
     * by SenderStatsCallback.
     */
    private fun getSenderStats(localId: String): Observable<org.webrtc.RTCStats> {
        return Observable.create(SenderStatsSubscribe(this, localId))
    }

    private fun setMaxSpatialLayer(produceId: Int, spatialLayer: Int): Observable<Any>? {
        var p: Observable<Any>? = null
        handler?.let {
            p = it.setMaxSpatialLayer(produceId.toString(), spatialLayer)
        }

        return p
    }

    private fun replaceTrack(localId: String, track: MediaStreamTrack): Observable<Any>? {
        var p: Observable<Any>? = null
        handler?.let {
            p = it.replaceTrack(localId, track)
        }

        return p
    }

    private fun exeStopSending(localId: String): Observable<Any>? {
        var p: Observable<Any>? = null

        handler?.let {
            p = it.stopSending(localId)
        }

        return p
    }

    /**
     * The chain has three stages. handler.send produces the local send result, with null encodings
     * replaced by an empty list. The ProduceRequest stage then asks the server and sets rtpPam.
     * Finally the Producer is built from the reply's ids.
     */
    private fun exeProduce(produceOptions: ProduceOptions): Observable<Any>? {
        handler?.let { fl ->
            fl.send(produceOptions.track, produceOptions.encodings
                    ?: ArrayList(), produceOptions.codecOptions)?.let { ea ->
                return ea.flatMap(ProduceRequest(this, produceOptions))?.flatMap { pair ->
                    var id = pair.id
                    var ls = pair.localId

                    // The producer takes its paused state from the track, so the paused option is set there first.
                    produceOptions.track.setEnabled(!produceOptions.paused)
                    // rtpPam holds the parameters stored by ProduceSubscribe for this request, or
                    // null if that step did not set them.
                    var producer = Producer(id, ls, produceOptions.track, rtpPam, produceOptions.appData)

                    this.producers[producer.id] = producer

                    this.handleProducer(producer)

                    return@flatMap Observable.create(ProducerReadySubscribe(producer))
                }

            }

        }

        // Reached when there is no handler or send returned null.
        return null
    }

    private fun handleConsumer(consumer: Consumer) {
        consumer.on("@close") {
            var id = consumer.id
            var localId = consumer.localId
            this.consumers.remove(id)
            // The map entry is removed even on a closed transport, but no stop command is pushed
            // once the queue is closed.
            if (closed) {
                return@on
            }
            // The order [id, localId] matches what the stopReceiving case reads.
            _commandQueue.push("stopReceiving", arrayOf(id, localId)).subscribe(StopReceivingAck)
        }

        consumer.on("@getStats") {
            // Only non-empty argument arrays are forwarded as commands.
            if (it.isNotEmpty()) {
                _commandQueue.push("getStats", it)
            }
        }
    }

    private fun handleProducer(producer: Producer) {
        this.logger.debug("handleProducer() producer = ${producer.id}")
        producer.on("@close") {
            this.producers.remove(producer.id)
            if (this.closed) {
                return@on
            } else {
                // Only the local id is pushed, which the stopSending case casts to String.
                _commandQueue.push("stopSending", producer.localId)
                        .subscribe(StopSendingAck)
            }
        }

        producer.on("@replaceTrack") {
            if (it.isNotEmpty()) {
                // The forwarded array must be [track, localId] for the replaceTrack case to cast
                // it.
                _commandQueue.push("replaceTrack", it)
            }
        }

        producer.on("@setMaxSpatialLayer") {
            this.logger.debug("")
            if (it.isNotEmpty()) {
                this._commandQueue.push("setMaxSpatialLayer", it)
            }
        }

        producer.on("@getStats") {
            this.logger.debug("")
            if (it.isNotEmpty()) {
                _commandQueue.push("getStats", it)
            }
        }

    }

    private fun execRestartIce(remoteIceParameters: RTCIceParameters): Observable<Any>? {
        return handler?.restartIce(remoteIceParameters)
    }

    private fun execUpdateIce(iceServers: List<PeerConnection.IceServer>): Observable<Any>? {
        // When the handler returns null, an Observable of Unit lets the command complete. With no
        // handler at all, the result is null.
        return handler?.let { it.updateIceServersAsync(iceServers) ?: Observable.just<Any>(Unit) }
    }

    private fun handleHandler() {
        this.handler?.on("@connect") {
            // The arguments are [dtlsParameters, callback, errback]. On a closed transport, the
            // errback gets an InvalidStateError and nothing is emitted. Otherwise the same
            // callback and errback go to this transport's "connect" listeners.
            var dtlsParameters = it[0] as RTCDtlsParameters
            var callback = it[1]
            var errback = it[2] as ((Any) -> Unit)

            if (closed) {
                errback(InvalidStateError("closed"))
                return@on
            }

            this.safeEmit("connect", dtlsParameters, callback, errback)
        }

        this.handler?.on("@connectionstatechange") {
            var connectionState = it[0] as String
            // A repeated state is dropped. A new state is still recorded while closed, but it is
            // emitted only while open.
            if (this.connectionState == connectionState) {
                return@on
            }
            this.logger.debug("connection state changed to $connectionState")

            this.connectionState = connectionState

            if (this.closed) {
                return@on
            }

            this.safeEmit("connectionstatechange", connectionState)
        }
    }

    fun close() {
        // Calling close a second time does nothing.
        if (this.closed) {
            return
        }
        this.logger.debug("close()")
        // Set before teardown so that any producer or consumer "@close" listener that runs
        // afterwards returns before pushing onto the closed queue.
        this.closed = true

        _commandQueue.close()

        this.handler?.close()
        // Later exe calls see a null handler.
        this.handler = null

        // Each producer and consumer is notified first, then its map is cleared.
        for (producer in this.producers.values) {
            producer.transportClosed()
        }

        this.producers.clear()

        for (consumer in this.consumers.values) {
            consumer.transportClosed()
        }
        this.consumers.clear()
    }

    fun getStats() {
        if (this.closed) {
            return
        }
    }

    /**
     * Rejects a closed transport or null parameters immediately. Anything else is queued, and a
     * value that is not RTCIceParameters fails its cast and ends as an ExecErrorSubscribe error.
     */
    fun restartIce(iceParameters: Any?): Observable<Any> {
        this.logger.debug("restartIce()")
        if (this.closed) {
            this.logger.error("restartIce error : Transport is close!")
            return Observable.create(RestartIceClosed)
        }

        if (iceParameters == null) {
            this.logger.error("restartIce error : missing iceParameters!")
            return Observable.create(RestartIceMissing)
        }

        return _commandQueue.push("restartIce", iceParameters)
    }

    fun updateIceServers(iceServers: Array<RTCIceServer>): Observable<Any> {
        this.logger.debug("updateIceServers()")
        if (this.closed) {
            this.logger.error("updateIceServers error : Transport is close!")
            return Observable.create(UpdateIceClosed)
        }

        // Only the closed state is checked here. Each server is converted when the command runs.
        return this._commandQueue.push("updateIceServers", iceServers)
    }

    fun produce(track: MediaStreamTrack,
                encodings: List<RtpEncoding>?,
                codecOptions: CodecOptions?,
                appData: ConsumerAppData?,
                paused: Boolean): Observable<Any> {
        this.logger.debug("produce() track = ${track}")

        if (this.direction != "send") {
            return Observable.create(ProduceNotSend)
        }

        // The kind must map to exactly true. With {"audio": true} and a video track, the lookup
        // gives null and the call is rejected.
        if (this.canProduceByKind[track.kind()] != true) {
            return Observable.create(ProduceUnsupportedKindSubscribe(track))
        }

        // An ended track is refused before any command is queued.
        if (track.state() == MediaStreamTrack.State.ENDED) {
            return Observable.create(ProduceTrackEnded)
        }

        return this._commandQueue.push("produce",
                ProduceOptions(track, encodings, codecOptions, appData, paused))
    }

    fun consume(id: String,
                produceId: String,
                kind: String,
                rtpParameters: RTCRtpParameters,
                appData: ConsumerAppData,
                isPaused: Boolean): Observable<Any> {

        this.logger.debug("consume()")
        if (this.closed) {
            return Observable.create(ConsumeClosed)
        }

        // The closed check comes first, so a closed send transport reports ConsumeClosed rather
        // than ConsumeNotRecv.
        if (this.direction != "recv") {
            return Observable.create(ConsumeNotRecv)
        }

        return this._commandQueue.push("consume",
                ConsumeOptions(id, produceId, kind, rtpParameters, appData, isPaused))
    }
}
