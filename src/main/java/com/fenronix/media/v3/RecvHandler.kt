/*
 * Receives remote media by acting as the answering side of a WebRTC negotiation: each receive call
 * adds a media section to remoteSdp, applies the regenerated SDP as a remote offer, then creates,
 * edits and applies a local answer. Tracks are tied to a mid taken from a counter and stored in
 * mapMidTransceiver, so stopReceiving can close that same section and renegotiate. Transport setup
 * is run only while transportReady is false, between building the answer and setLocalDescription.
 * Each method returns an Observable chain, so its steps run only when subscribed.
 */
package com.fenronix.media.v3

import io.reactivex.Observable

import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection

class RecvHandler(
        iceParameters: RTCIceParameters,
        iceCandidates: List<RTCIceCandidateDictionary>,
        dtlsParameters: RTCDtlsParameters,
        iceServers: List<PeerConnection.IceServer>,
        iceTransportPolicy: String,
        proprietaryConstraints: MediaConstraints

) : Handler(
        iceParameters,
        iceCandidates,
        dtlsParameters,
        iceServers,
        iceTransportPolicy,
        proprietaryConstraints
) {
    /**
     * Carries the edited answer from the step that builds it to the following setLocalDescription
     * step.
     */
    private var answer: org.webrtc.SessionDescription? = null
    /**
     * Becomes the mid of the next media section, for example "0" for the first receive and "1" for
     * the second; it rises only once the transceiver is found, so a failed receive leaves it
     * unchanged.
     */
    var nextMid = 0
    override fun receive(id: String, kind: String, rtpParameters: RTCRtpParameters): Observable<Pair<String, MediaStreamTrack>> {
        logger.debug("receive() [id:$id, kind:$kind]")
        val localId = nextMid.toString()
        try {
            // Exceptions from adding the section are printed and not rethrown, so the chain still
            // runs on whatever SDP remoteSdp then holds.
            remoteSdp!!.receive(localId, kind, rtpParameters, rtpParameters.rtcp!!.cname!!, id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The offer text is taken when receive is called, not when the Observable is subscribed.
        val offer = org.webrtc.SessionDescription(org.webrtc.SessionDescription.Type.OFFER, remoteSdp!!.getSdp())
        return Observable.just<Unit>(Unit)
                .flatMap {
                    rtcPeerConnection.setRemoteDescription_2(offer)
                }
                .flatMap {
                    rtcPeerConnection.createAnswer(proprietaryConstraints)
                }
                .flatMap { answer ->
                    logger.debug("addConsumer() | calling pc.setLocalDescription() [answer:${answer.description}]")
                    val localSdpObject = sdpTransform.parse(answer.description)
                    // The answer's media section whose mid equals localId receives the codec
                    // parameters from rtpParameters before the SDP is written back.
                    val answerMediaObject = localSdpObject.media.firstOrNull { m -> m.mid == localId }

                    CommonUtils.applyCodecParameters(
                            rtpParameters,
                            answerMediaObject!!
                    )
                    this.answer = org.webrtc.SessionDescription(org.webrtc.SessionDescription.Type.ANSWER, sdpTransform.write(localSdpObject))
                    // setupTransport takes the "client" role and the parsed answer; otherwise a
                    // single Unit is emitted so the chain continues.
                    if (!transportReady)
                        setupTransport("client", localSdpObject)
                    else Observable.create<Unit> { emitter -> emitter.onNext(Unit) }
                }
                .flatMap {
                    rtcPeerConnection.setLocalDescription_2(answer!!)
                }
                .flatMap {
                    // Finding no transceiver with this mid throws, and the returned Observable
                    // ends with that error.
                    val transceiver = this.rtcPeerConnection.transceivers.firstOrNull { t -> t.mid == localId }
                            ?: throw Throwable("remote track not found")
                    // Recording the transceiver by its mid lets stopReceiving find it from the id
                    // returned to the caller.
                    mapMidTransceiver[localId] = transceiver
                    nextMid += 1
                    val localDescription = this.rtcPeerConnection.pc?.localDescription?.description
                    val remoteDescription = this.rtcPeerConnection.pc?.remoteDescription?.description
                    Observable.create<Pair<String, MediaStreamTrack>> { emitter ->
                        emitter.onNext(Pair(localId, transceiver.receiver.track()))
                    }
                }
    }

    override fun stopReceiving(localId: String): Observable<Any> {
        logger.debug("removeConsumer() [id:$localId]")
        return Observable.just<Unit>(Unit)
                .flatMap {
                    // Only ids stored by receive are found; any other id makes the chain fail
                    // before any SDP change.
                    val transceiver = mapMidTransceiver[localId]
                            ?: throw Exception("associated RTCRtpTransceiver not found")
                    // The offer built next omits the closed section, and the answer then stops
                    // reception on that mid.
                    remoteSdp!!.closeMediaSection(transceiver.mid)
                    val offer = org.webrtc.SessionDescription(org.webrtc.SessionDescription.Type.OFFER, remoteSdp!!.getSdp())
                    logger.debug("removeConsumer() | calling pc.setRemoteDescription() [offer:${offer.description}]")
                    rtcPeerConnection.setRemoteDescription_2(offer)
                }
                .flatMap {
                    // Plain constraints are used here, unlike receive, which passes
                    // proprietaryConstraints.
                    rtcPeerConnection.createAnswer(MediaConstraints())
                }
                .flatMap {
                    logger.debug("removeConsumer() | calling pc.setLocalDescription() [answer:${it.description}]")
                    rtcPeerConnection.setLocalDescription_2(it)
                }
    }

    override fun restartIce(remoteIceParameters: RTCIceParameters): Observable<Any> {
        logger.debug("restartIce()")
        return Observable.just<Unit>(Unit).flatMap {
            // The updated ICE parameters are placed in remoteSdp, so the offer built below carries
            // the new remote credentials.
            remoteSdp!!.updateIceParameters(remoteIceParameters)
            if (!transportReady)
                Observable.create<Unit> { emitter -> emitter.onNext(Unit) }

            val offer = org.webrtc.SessionDescription(org.webrtc.SessionDescription.Type.OFFER, remoteSdp!!.getSdp())
            logger.debug("restartIce() | calling pc.setRemoteDescription() [offer:${offer.description}]")
            rtcPeerConnection.setRemoteDescription_2(offer)
        }
                .flatMap {
                    rtcPeerConnection.createAnswer(MediaConstraints())
                }
                .flatMap {
                    logger.debug("restartIce() | calling pc.setLocalDescription() [answer:${it.description}]")
                    rtcPeerConnection.setLocalDescription_2(it)
                }
    }
}
