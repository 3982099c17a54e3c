/*
 * Stand-in for v3.Roomv32, the media room client of the meeting (no source in the repository, no
 * published artifact), written from its caller com.fenronix.khbuilib.app.Appv32 over the project's
 * mediasoup-style media layer (com.fenronix.media.v3). Kotlin, because Appv32 calls produce() with
 * named arguments.
 *
 * The room talks to the signalling server only through its events; Appv32 carries them over the
 * socket: "request" [MediasoupRequest {method, target, data}, callback(answer)] becomes a socket
 * "request" whose acknowledgement (answer) is {ok: true, data: {...}} or {ok: false, error};
 * "notify" [MediasoupRequest] becomes a socket "notification". What the server sends comes back
 * through handleServerRequest (socket "request") and handleNotification (socket "notification").
 *
 * Requests sent: getRouterRtpCapabilities -> {codecs, headerExtensions};
 * createWebRtcTransport {producing, consuming} -> {id, iceParameters, iceCandidates, dtlsParameters};
 * connectWebRtcTransport {transportId, dtlsParameters};
 * join {peerId, rtpCapabilities, appData} -> {peers: [{id, appData}]};
 * produce {transportId, kind, rtpParameters, appData, paused} -> {id};
 * pauseProducer / resumeProducer / closeProducer {producerId};
 * pauseConsumer / resumeConsumer {consumerId}; setConsumerPreferredLayers {consumerId, spatialLayer}.
 * Notification sent: leave.
 * Server requests: newConsumer {peerId, producerId, id, kind, rtpParameters, appData, paused}.
 * Server notifications: newPeer {id, appData}, peerClosed {peerId}, consumerClosed /
 * consumerPaused / consumerResumed {consumerId}, activeSpeaker {peerId}.
 */
package v3

import com.fenronix.media.Consumer
import com.fenronix.media.ConsumerAppData
import com.fenronix.media.EnhancedEventEmitter
import com.fenronix.media.Logger
import com.fenronix.media.Peer
import com.fenronix.media.PeerAppData
import com.fenronix.media.Producer
import com.fenronix.media.utils.JSONUtils
import com.fenronix.media.v3.CodecOptions
import com.fenronix.media.v3.CreateTransportResponse
import com.fenronix.media.v3.Handler
import com.fenronix.media.v3.MediasoupRequest
import com.fenronix.media.v3.Ortc
import com.fenronix.media.v3.RTCDtlsParameters
import com.fenronix.media.v3.RTCExtendedRtpCapabilities
import com.fenronix.media.v3.RTCRtpCapabilities
import com.fenronix.media.v3.RTCRtpParameters
import com.fenronix.media.v3.RtpEncoding
import com.fenronix.media.v3.Transport
import io.reactivex.Observable
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack

class Roomv32(private val logger: Logger = Logger("Roomv32")) : EnhancedEventEmitter(logger) {
    @Volatile
    private var joined = false
    private var peerId = ""
    private var sendTransport: Transport? = null
    private var recvTransport: Transport? = null
    private var extendedRtpCapabilities: RTCExtendedRtpCapabilities? = null
    private val peers = ConcurrentHashMap<String, Peer>()
    private val producers = ConcurrentHashMap<String, Producer>()
    private val consumers = ConcurrentHashMap<String, Consumer>()

    fun joined(): Boolean = joined

    fun peers(): List<Peer> = peers.values.toList()

    fun get_producers(): Map<String, Producer> = producers

    fun get_consumers(): Map<String, Consumer> = consumers

    /**
     * Sets up the media (capabilities, a sending and a receiving transport) and joins; emits the
     * peers already in the room.
     */
    fun join(peerId: String, appData: HashMap<String, Any>): Observable<Any> {
        joined = false
        closeMedia()
        this.peerId = peerId
        return request("getRouterRtpCapabilities", "room", null)
            .flatMap { routerCaps ->
                Handler.getNativeRtpCapabilities().map { native ->
                    Ortc.getExtendedRtpCapabilities(native, fromJson(routerCaps, RTCRtpCapabilities::class.java))
                }
            }
            .flatMap { extended ->
                extendedRtpCapabilities = extended
                createTransport("send", extended)
            }
            .flatMap { createTransport("recv", extendedRtpCapabilities!!) }
            .flatMap {
                val data = HashMap<String, Any>()
                data["peerId"] = peerId
                data["rtpCapabilities"] = Ortc.getRecvRtpCapabilities(extendedRtpCapabilities!!)
                data["appData"] = appData
                request("join", "room", data)
            }
            .map { answer ->
                joined = true
                val present = ArrayList<Peer>()
                val list = answer.optJSONArray("peers") ?: JSONArray()
                for (i in 0 until list.length()) {
                    val peer = createPeer(list.getJSONObject(i))
                    peers[peer.id] = peer
                    present.add(peer)
                }
                present
            }
    }

    fun leave() {
        if (joined) {
            emit("notify", MediasoupRequest("leave", "room"))
        }
        joined = false
        closeMedia()
        peers.clear()
    }

    fun produce(
        track: MediaStreamTrack,
        encodings: List<RtpEncoding> = emptyList(),
        codecOptions: CodecOptions?,
        appData: ConsumerAppData?,
        paused: Boolean
    ): Observable<Any> {
        val transport = sendTransport ?: return Observable.error(IllegalStateException("not joined"))
        return transport.produce(track, encodings, codecOptions, appData, paused).map { created ->
            val producer = created as Producer
            producers[producer.id] = producer
            producer.on("@close") {
                producers.remove(producer.id)
                if (joined) request("closeProducer", "peer", mapOf("producerId" to producer.id)).subscribe({}, { logger.error("closeProducer $it") })
            }
            forwardPauseResume(producer, "Producer", "producerId", producer.id)
            producer
        }
    }

    /**
     * A request of the server (socket "request"): newConsumer gives the Consumer of another peer's
     * track.
     */
    fun handleServerRequest(serverRequest: JSONObject): Observable<Any> {
        val method = serverRequest.optString("method")
        val data = serverRequest.optJSONObject("data") ?: JSONObject()
        if (method != "newConsumer") return Observable.error(IllegalArgumentException("unknown request $method"))
        val transport = recvTransport ?: return Observable.error(IllegalStateException("not joined"))
        val appData = fromJson(data.optJSONObject("appData") ?: JSONObject(), ConsumerAppData::class.java)
        return transport.consume(
            data.getString("id"), data.getString("producerId"), data.getString("kind"),
            fromJson(data.getJSONObject("rtpParameters"), RTCRtpParameters::class.java), appData, data.optBoolean("paused")
        ).map { created ->
            val consumer = created as Consumer
            consumer.setPeerId(data.getString("peerId"))
            consumers[consumer.id] = consumer
            consumer.on("@close") { consumers.remove(consumer.id) }
            forwardPauseResume(consumer, "Consumer", "consumerId", consumer.id)
            consumer.on("@preferred") {
                request("setConsumerPreferredLayers", "peer", mapOf("consumerId" to consumer.id, "spatialLayer" to it[0]))
                    .subscribe({}, { error -> logger.error("setConsumerPreferredLayers $error") })
            }
            consumer
        }
    }

    /**
     * A notification of the server (socket "notification").
     */
    fun handleNotification(notification: JSONObject) {
        val data = notification.optJSONObject("data") ?: JSONObject()
        logger.debug("notification ${notification.optString("method")}")
        when (notification.optString("method")) {
            "newPeer" -> {
                val peer = createPeer(data)
                peers[peer.id] = peer
                emit("newpeer", peer)
            }
            "peerClosed" -> peers.remove(data.optString("peerId"))?.remoteClose()
            "consumerClosed" -> consumers.remove(data.optString("consumerId"))?.remoteClose()
            "consumerPaused" -> consumers[data.optString("consumerId")]?.remotePause()
            "consumerResumed" -> consumers[data.optString("consumerId")]?.remoteResume()
            "activeSpeaker" -> emit("activeSpeaker", data.optString("peerId"))
        }
    }

    private fun createTransport(direction: String, extended: RTCExtendedRtpCapabilities): Observable<Transport> {
        val data = mapOf("producing" to (direction == "send"), "consuming" to (direction == "recv"))
        return request("createWebRtcTransport", "peer", data).map { answer ->
            val remote = fromJson(answer, CreateTransportResponse::class.java)
            val canProduceByKind = hashMapOf("audio" to Ortc.canSend("audio", extended), "video" to Ortc.canSend("video", extended))
            val transport = Transport(direction, remote.id, remote.iceParameters, remote.iceCandidates, remote.dtlsParameters,
                emptyList(), "all", MediaConstraints(), null, extended, canProduceByKind)
            transport.on("connect") { args ->
                val dtls = args[0] as RTCDtlsParameters
                @Suppress("UNCHECKED_CAST") val callback = args[1] as (Any?) -> Unit
                @Suppress("UNCHECKED_CAST") val errback = args[2] as (Any) -> Unit
                request("connectWebRtcTransport", "peer", mapOf("transportId" to transport.id, "dtlsParameters" to dtls))
                    .subscribe({ callback(null) }, { errback(it) })
            }
            transport.on("produce") { args ->
                @Suppress("UNCHECKED_CAST") val callback = args[1] as (Any) -> Unit
                @Suppress("UNCHECKED_CAST") val errback = args[2] as (Throwable) -> Unit
                request("produce", "peer", args[0]).subscribe({ callback(it.toString()) }, { errback(it) })
            }
            if (direction == "send") sendTransport = transport else recvTransport = transport
            transport
        }
    }

    /** a local pause / resume goes to the server before it counts */
    private fun forwardPauseResume(emitter: EnhancedEventEmitter, kind: String, idKey: String, id: String) {
        for (action in listOf("pause", "resume")) {
            emitter.on("@$action") { args ->
                @Suppress("UNCHECKED_CAST") val callback = args.getOrNull(2) as? (Any?) -> Unit
                @Suppress("UNCHECKED_CAST") val errback = args.getOrNull(3) as? (Throwable) -> Unit
                request("$action$kind", "peer", mapOf(idKey to id)).subscribe({ callback?.invoke(it) }, { errback?.invoke(it) })
            }
        }
    }

    private fun createPeer(info: JSONObject): Peer {
        val appDataJson = info.optJSONObject("appData") ?: JSONObject()
        val peer = Peer(info.getString("id"), fromJson(appDataJson, PeerAppData::class.java))
        peer.mAppDataJson = appDataJson
        return peer
    }

    /**
     * Sends a request through the "request" event; emits the answer's data.
     */
    private fun request(method: String, target: String, data: Any?): Observable<JSONObject> {
        return Observable.create { emitter ->
            val request = MediasoupRequest(method, target).apply { this.data = data }
            val callback: (Any?) -> Unit = { answer ->
                val json = when (answer) {
                    is JSONObject -> answer
                    is String -> JSONObject(answer)
                    else -> null
                }
                if (json != null && json.optBoolean("ok")) {
                    emitter.onNext(json.optJSONObject("data") ?: JSONObject())
                    emitter.onComplete()
                } else {
                    emitter.tryOnError(Exception("$method failed: ${json?.optString("error") ?: answer}"))
                }
            }
            if (!emit("request", request, callback)) emitter.tryOnError(IllegalStateException("no signalling for $method"))
        }
    }

    private fun closeMedia() {
        sendTransport?.close()
        recvTransport?.close()
        sendTransport = null
        recvTransport = null
        producers.clear()
        consumers.clear()
    }

    private fun <T> fromJson(json: JSONObject, cls: Class<T>): T = JSONUtils.instance.fromJson(json.toString(), cls)
}
