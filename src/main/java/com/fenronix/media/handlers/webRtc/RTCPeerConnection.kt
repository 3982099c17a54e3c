package com.fenronix.media.handlers.webRtc

import com.fenronix.media.EnhancedEventEmitter
import com.fenronix.media.Logger
import com.fenronix.media.handlers.KHBLib
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * A PeerConnection of the shared factory with Observable results. The config keys are those of the
 * W3C RTCConfiguration: iceServers, iceTransportPolicy, bundlePolicy, rtcpMuxPolicy, sdpSemantics.
 * ICE connection changes are emitted as "onIceConnectionChange".
 */
class RTCPeerConnection(config: HashMap<String, Any>) : EnhancedEventEmitter(Logger("RTCPeerConnection")) {
    private val logger = Logger("RTCPeerConnection")

    @JvmField
    val pc: PeerConnection? = CLVideoModule.getInstance(KHBLib.instance.appContext)
        .createPeerConnection(rtcConfiguration(config), object : PeerConnection.Observer {
            override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
                logger.debug("onIceConnectionChange() $newState")
                safeEmit("onIceConnectionChange", newState)
            }

            override fun onSignalingChange(newState: PeerConnection.SignalingState) {}

            override fun onIceConnectionReceivingChange(receiving: Boolean) {}

            override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {}

            override fun onIceCandidate(candidate: IceCandidate) {}

            override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {}

            override fun onAddStream(stream: MediaStream) {}

            override fun onRemoveStream(stream: MediaStream) {}

            override fun onDataChannel(dataChannel: DataChannel) {}

            override fun onRenegotiationNeeded() {}

            override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<MediaStream>) {}
        })

    fun getPc(): PeerConnection? = pc

    val transceivers: List<RtpTransceiver>
        get() = pc!!.transceivers

    val senders: List<RtpSender>
        get() = pc!!.senders

    val localDescription: SessionDescription
        @JvmName("localDescription") get() = getLocalDescription()

    fun getLocalDescription(): SessionDescription = pc!!.localDescription

    fun getIceConnectionState(): PeerConnection.IceConnectionState = pc!!.iceConnectionState()

    fun addTransceiver(mediaType: MediaStreamTrack.MediaType): RtpTransceiver = pc!!.addTransceiver(mediaType)

    fun addTransceiver(track: MediaStreamTrack, init: RtpTransceiver.RtpTransceiverInit): RtpTransceiver = pc!!.addTransceiver(track, init)

    fun removeTrack(sender: RtpSender): Boolean = pc!!.removeTrack(sender)

    fun createOffer(constraints: MediaConstraints): Observable<SessionDescription> =
        Observable.create { pc!!.createOffer(Result(it), constraints) }

    fun createAnswer(constraints: MediaConstraints): Observable<SessionDescription> =
        Observable.create { pc!!.createAnswer(Result(it), constraints) }

    fun setLocalDescription(sdp: SessionDescription): Observable<Any> =
        Observable.create { pc!!.setLocalDescription(Result(it), sdp) }

    fun setRemoteDescription(sdp: SessionDescription): Observable<Any> =
        Observable.create { pc!!.setRemoteDescription(Result(it), sdp) }

    fun setLocalDescription_2(sdp: SessionDescription): Observable<Any> = setLocalDescription(sdp)

    fun setRemoteDescription_2(sdp: SessionDescription): Observable<Any> = setRemoteDescription(sdp)

    fun getStats(callback: RTCStatsCollectorCallback) {
        pc?.getStats(callback)
    }

    fun setConfiguration(config: HashMap<String, Any>): Boolean = pc!!.setConfiguration(rtcConfiguration(config))

    fun setBitrate(min: Int, current: Int, max: Int): Boolean = pc!!.setBitrate(min, current, max)

    fun close() {
        pc?.close()
    }

    /** completes the emitter with what the peer connection reports */
    private class Result<T : Any>(private val emitter: ObservableEmitter<T>) : SdpObserver {
        @Suppress("UNCHECKED_CAST")
        override fun onCreateSuccess(sdp: SessionDescription) {
            emitter.onNext(sdp as T)
            emitter.onComplete()
        }

        @Suppress("UNCHECKED_CAST")
        override fun onSetSuccess() {
            emitter.onNext(Unit as T)
            emitter.onComplete()
        }

        override fun onCreateFailure(error: String) {
            emitter.tryOnError(Exception(error))
        }

        override fun onSetFailure(error: String) {
            emitter.tryOnError(Exception(error))
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        private fun rtcConfiguration(config: Map<String, Any>): PeerConnection.RTCConfiguration {
            val rtcConfig = PeerConnection.RTCConfiguration(config["iceServers"] as? List<PeerConnection.IceServer> ?: emptyList())
            rtcConfig.iceTransportsType = when (config["iceTransportPolicy"]) {
                "relay" -> PeerConnection.IceTransportsType.RELAY
                "nohost" -> PeerConnection.IceTransportsType.NOHOST
                "none" -> PeerConnection.IceTransportsType.NONE
                else -> PeerConnection.IceTransportsType.ALL
            }
            rtcConfig.bundlePolicy = when (config["bundlePolicy"]) {
                "max-bundle" -> PeerConnection.BundlePolicy.MAXBUNDLE
                "max-compat" -> PeerConnection.BundlePolicy.MAXCOMPAT
                else -> PeerConnection.BundlePolicy.BALANCED
            }
            rtcConfig.rtcpMuxPolicy = if (config["rtcpMuxPolicy"] == "negotiate") PeerConnection.RtcpMuxPolicy.NEGOTIATE
            else PeerConnection.RtcpMuxPolicy.REQUIRE
            rtcConfig.sdpSemantics = if (config["sdpSemantics"] == "plan-b") PeerConnection.SdpSemantics.PLAN_B
            else PeerConnection.SdpSemantics.UNIFIED_PLAN
            return rtcConfig
        }
    }
}
