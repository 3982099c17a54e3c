/*
 * Wraps one WebRTC peer connection set up for unified-plan, max-bundle and required RTCP mux, and
 * re-emits its ICE state as "@connectionstatechange" events. The companion builds a SendHandler or
 * RecvHandler from a direction string, and it reads native RTP capabilities from a short-lived
 * offer. The constructor seeds a RemoteSdp from the remote ICE and DTLS parameters. setupTransport
 * then sets that SDP's DTLS role opposite to the local one and marks the transport ready, and
 * remoteClosed clears the flag. The media methods return null in this class and are open for
 * subclasses.
 */
package com.fenronix.media.v3

import com.fenronix.media.EnhancedEventEmitter
import com.fenronix.media.Logger
import com.fenronix.media.handlers.KHBLib
import com.fenronix.media.handlers.webRtc.CLVideoModule
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.webRtc.RTCPeerConnection
import com.dingsoft.sdptransform.SdpTransform
import com.dingsoft.sdptransform.SessionDescription
import io.reactivex.Observable
import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RtpTransceiver

/**
 * Constructor parameters are used only by the field initializers and the init block; the logger
 * defaults to one tagged "Handler".
 */
open class Handler (        iceParameters: RTCIceParameters,
                            iceCandidates: List<RTCIceCandidateDictionary>,
                            dtlsParameters: RTCDtlsParameters,
                            iceServers: List<PeerConnection.IceServer>,
                            iceTransportPolicy: String,
                            proprietaryConstraints: MediaConstraints,
                            logger : Logger = Logger("Handler")):
                            EnhancedEventEmitter(logger){
    companion object {
        private val logger = Logger("Handler")
        /**
         * Builds a throwaway connection with no ICE servers and adds one audio and one video
         * transceiver, so the offer describes both kinds. It then parses the offer SDP into
         * capabilities. The inner observable emits one value and does not signal completion.
         */
        fun getNativeRtpCapabilities(): Observable<RTCRtpCapabilities> {
            logger.debug("getNativeRtpCapabilities()")



            val iceServers = ArrayList<PeerConnection.IceServer>()
            val config = HashMap<String, Any>()
            config.put("iceServers", iceServers)
            config.put("iceTransportPolicy", "all")
            config.put("bundlePolicy", "max-bundle")
            config.put("rtcpMuxPolicy", "require")
            config.put("sdpSemantics", "unified-plan")

            val pc = RTCPeerConnection(config)
            logger.debug("addProducer getNativeRtpCapabilities() pc = " + pc + "  this.pc.rtcPeerConnection = " + pc.getPc())

            val mediaConstraints = MediaConstraints()
            // Asks the offer to receive both audio and video.
            mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))

            pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)
            pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)
            logger.debug("addProducer getNativeRtpCapabilities2() pc = " + pc + "  this.pc.rtcPeerConnection = " + pc.getPc())
            return pc.createOffer(mediaConstraints).flatMap {

                Observable.create<RTCRtpCapabilities> { subscriber ->
                    try {
                        // Only the offer's SDP text is needed from here on, so the connection is
                        // closed before parsing.
                        pc.close()
                        val transform = SdpTransform()
                        val sdpObjfinal = transform.parse(it.description)
                        val nativeRtpCapabilities = CommonUtils.extractRtpCapabilities(sdpObjfinal)
                        subscriber.onNext(nativeRtpCapabilities)
                    }catch (e: Exception) {
                        subscriber.onError(Throwable())
                    }
                }

            }



        }











        /**
         * A "send" handler gets local and remote sending RTP parameters for audio and video,
         * computed from the extended capabilities. A "recv" handler needs neither. Any other
         * direction string returns null.
         */
        fun getHandle(
            direction: String,
            iceParameters: RTCIceParameters,
            iceCandidates: List<RTCIceCandidateDictionary>,
            dtlsParameters: RTCDtlsParameters,
            iceServers: List<PeerConnection.IceServer>,
            iceTransportPolicy: String,
            proprietaryConstraints: MediaConstraints,
            extendedRtpCapabilities: RTCExtendedRtpCapabilities
        ): Handler? {
            when (direction) {
                "send" -> {

                    val sendingRtpParametersByKind: MutableMap<String, RTCRtpParameters?> =
                        HashMap<String, RTCRtpParameters?>()
                    sendingRtpParametersByKind["audio"] =
                        Ortc.getSendingRtpParameters("audio", extendedRtpCapabilities)
                    sendingRtpParametersByKind["video"] =
                        Ortc.getSendingRtpParameters("video", extendedRtpCapabilities)
                    val sendingRemoteRtpParametersByKind: MutableMap<String, RTCRtpParameters?> =
                        HashMap()
                    sendingRemoteRtpParametersByKind["audio"] =
                        Ortc.getSendingRemoteRtpParameters("audio", extendedRtpCapabilities)
                    sendingRemoteRtpParametersByKind["video"] =
                        Ortc.getSendingRemoteRtpParameters("video", extendedRtpCapabilities)
                    return SendHandler(
                        iceParameters,
                        iceCandidates,
                        dtlsParameters,
                        iceServers,
                        iceTransportPolicy,
                        proprietaryConstraints,
                        sendingRtpParametersByKind as HashMap<String, RTCRtpParameters>,
                        sendingRemoteRtpParametersByKind as HashMap<String, RTCRtpParameters>
                    )
                }
                "recv" -> return RecvHandler(
                    iceParameters,
                    iceCandidates,
                    dtlsParameters,

                        iceServers,

                    iceTransportPolicy,
                    proprietaryConstraints
                )
                else -> return null
            }
        }
    }

    protected var sdpTransform : SdpTransform =              SdpTransform()
    /**
     * Maps a mid to its transceiver; init replaces it with a fresh empty map.
     */
    protected var mapMidTransceiver: HashMap<String, RtpTransceiver> = hashMapOf()
    /**
     * In the shown code this flag is only ever cleared, in remoteClosed.
     */
    private var _transportUpdated = false
    protected var proprietaryConstraints = proprietaryConstraints
    /**
     * Kept after construction so updateIceServersAsync can reapply the whole configuration with
     * only the ICE servers changed.
     */
    private val rtcConfiguration: HashMap<String, Any> = hashMapOf()
    protected val logger = logger
    /**
     * Set true by setupTransport when it is subscribed and false by remoteClosed.
     */
    protected var transportReady = false
    protected var remoteSdp: RemoteSdp? = RemoteSdp(iceParameters, iceCandidates, dtlsParameters)
    /**
     * Unregisters from RxBus before closing the connection. An exception from the close is printed
     * and swallowed, so it does not reach the caller.
     */
    fun close (){
        logger.debug("close()")
        RxBus.unRegister(this)
        try {
            rtcPeerConnection.close();
        }catch (e : Exception ){
            e.printStackTrace()
        }
    }
    fun getTransportStatsAsync(callback: RTCStatsCollectorCallback ) {
       rtcPeerConnection.getStats(callback)

    }
    /**
     * Overwrites the stored iceServers entry and reapplies the configuration right away. The
     * return value is always null, not an observable.
     */
    fun updateIceServersAsync(iceServers : List<PeerConnection.IceServer>) : Observable<Any>?{
        logger.debug("updateIceServers()")
        rtcConfiguration["iceServers"] = iceServers
        rtcPeerConnection.setConfiguration(rtcConfiguration)
        return null
    }
    fun remoteClosed(){
        logger.debug("remoteClosed()")
        transportReady = false
        if (_transportUpdated) {
            _transportUpdated = false;
        }
    }
    /**
     * Assigned in init. Initializers run in source order, so init sees rtcConfiguration only
     * because that field is declared above the init block.
     */
    protected var rtcPeerConnection : RTCPeerConnection

    init {
        rtcConfiguration["iceServers"] = iceServers
        // An empty policy string falls back to "all".
        rtcConfiguration["iceTransportPolicy"] = if (iceTransportPolicy.isNotEmpty()) iceTransportPolicy else "all"
        rtcConfiguration["bundlePolicy"] = "max-bundle"
        rtcConfiguration["rtcpMuxPolicy"] = "require"
        rtcConfiguration["sdpSemantics"] = "unified-plan"
        rtcPeerConnection = RTCPeerConnection(rtcConfiguration)
        mapMidTransceiver = HashMap()
        // Translate ICE connection states into transport connection state events
        rtcPeerConnection.on("onIceConnectionChange") {
            // Both CONNECTED and COMPLETED map to "connected". NEW and any other state emit
            // nothing.
            when (rtcPeerConnection.getIceConnectionState()) {
                PeerConnection.IceConnectionState.CHECKING -> emit("@connectionstatechange", "connecting")
                PeerConnection.IceConnectionState.CONNECTED -> emit("@connectionstatechange", "connected")
                PeerConnection.IceConnectionState.COMPLETED -> emit("@connectionstatechange", "connected")
                PeerConnection.IceConnectionState.FAILED -> emit("@connectionstatechange", "failed")
                PeerConnection.IceConnectionState.DISCONNECTED -> emit("@connectionstatechange", "disconnected")
                PeerConnection.IceConnectionState.CLOSED -> emit("@connectionstatechange", "closed")
                else -> {}
            }
        }
    }


    /**
     * The work is wrapped in flatMap, so it runs at subscription time and not at the call. With no
     * SDP object passed in, it parses the current local description, which must therefore already
     * be set.
     */
    fun setupTransport(
        localDtlsRole: String,
        localSdpObject: SessionDescription? = null
    ): Observable<Any> {
        val createOffer = Observable.just(Unit).flatMap {
            val localSdpObject = localSdpObject ?: SdpTransform().parse(rtcPeerConnection.getLocalDescription().description)
            val dtlsParameters = CommonUtils.extractDtlsParameters(localSdpObject)
            dtlsParameters.setRole(localDtlsRole)

            // Takes the role opposite to the local one. For example, "client" gives a remote
            // "server", and "server" or any other value gives a remote "client".
            remoteSdp!!.updateDtlsRole(
                if (localDtlsRole == "client") "server" else "client"
            )
            // Set before SetupTransportSubscribe receives the DTLS parameters.
            this.transportReady = true
            return@flatMap Observable.create(SetupTransportSubscribe(this, dtlsParameters))
        }

        return createOffer



    }

    fun getStats(callback: RTCStatsCollectorCallback) {
        rtcPeerConnection.getStats(callback)
    }

    /**
     * Returns null in this class; only an overriding subclass produces a track id and parameters.
     */
    open fun send(track : MediaStreamTrack , encodings: List<RtpEncoding> , codecOptions:CodecOptions?): Observable<Pair<String, RTCRtpParameters>>? {
        return null
    }

   open fun stopSending(localId: String): Observable<Any>? {
       return null
   }

    open fun replaceTrack(localId: String, track: MediaStreamTrack): Observable<Any>? {
        return null
    }

    open fun setMaxSpatialLayer(localId: String, spatialLayer: Int): Observable<Any>? {
        return null

    }

     open fun restartIce(remoteIceParameters: RTCIceParameters): Observable<Any>? {
        return null
    }

    /**
     * Looks up the video module using the library's application context.
     */
    protected fun _getWebRTCModule(): CLVideoModule? {
        return CLVideoModule.getInstance(KHBLib.instance.appContext)
    }

    open fun receive(
        id: String,
        kind: String,
        rtpParameters: RTCRtpParameters
    ): Observable<Pair<String, MediaStreamTrack>>? {
        return null;
    }

    open fun stopReceiving(localId: String): Observable<Any>? {
        return null;
    }

    /**
     * Forwards the minimum, current and maximum bitrates unchanged to the peer connection.
     */
    fun setBitrate(min: Int, current: Int, max: Int){
        this.rtcPeerConnection.setBitrate(min,current,max)
    }

}
