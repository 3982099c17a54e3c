/*
 * Drives the sending side of a WebRTC peer connection on top of Handler, as chains of Rx
 * Observables. For each outgoing track, send() adds a send-only transceiver and creates a local
 * offer, which it may rewrite to announce simulcast. It then builds an answer from remoteSdp and
 * applies it. send() stores the transceiver in mapMidTransceiver under its local mid, and
 * stopSending, replaceTrack and setMaxSpatialLayer look it up there, so they only work after a
 * matching send. A bus subscription rewrites the bitrate caps of the first sender whenever an
 * EventEncodingsChange arrives.
 */
package com.fenronix.media.v3

import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.registerInBus
import com.fenronix.media.utils.Utils
import com.fenronix.media.utils.VideoUtils
import com.dingsoft.sdptransform.SdpTransform
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.Pair
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription

class SendHandler
/**
 * Both parameter maps are keyed by track kind, as returned by track.kind(). send() reads the local
 * map as a template and passes the remote map's entry to remoteSdp.send when it builds the answer
 * section.
 */
constructor(iceParameters: RTCIceParameters, iceCandidates: List<RTCIceCandidateDictionary>,
                      dtlsParameters: RTCDtlsParameters, iceServers: List<PeerConnection.IceServer>, iceTransportPolicy: String,
                      proprietaryConstraints: MediaConstraints,
                                          rtpParametersByKind: HashMap<String, RTCRtpParameters>,
                                          rtpRemoteParametersByKind: HashMap<String, RTCRtpParameters>,
                      @Suppress("MemberVisibilityCanBePrivate")
                      var stream: MediaStream? = MediaStream(0L)) : Handler(iceParameters, iceCandidates, dtlsParameters, iceServers, iceTransportPolicy, proprietaryConstraints) {

    // Holds the id of each track passed to send(); nothing in this class removes entries.
    @Suppress("PrivatePropertyName")
    private val _trackIds = HashSet<String>()

    // Per-kind template; send() passes the entry through Utils.clone before filling in mid, cname
    // and encodings for one track.
    @Suppress("PrivatePropertyName")
    private var _sendingRtpParametersByKind: HashMap<String, RTCRtpParameters> = rtpParametersByKind


    @Suppress("PrivatePropertyName")
    private var _sendingRemoteRtpParametersByKind: HashMap<String, RTCRtpParameters> = rtpRemoteParametersByKind


    init {
        // Handled on the main thread, and only the first sender's parameters are changed, whatever
        // other senders exist.
        val disposable  = RxBus.rxBus.ofType(EventEncodingsChange::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe{
                    logger.debug("EventEncodingsChange "+it.videoConfig.maxBitrate)
                    val videoConfig = it.videoConfig
                    val senders = rtcPeerConnection.senders
                    // With no sender or no encodings there is nothing to cap, so the event is
                    // ignored.
                    if (senders.size==0) return@subscribe
                    val rtpParameters = senders[0].parameters
                    var encodings = rtpParameters.encodings
                    if (encodings.size==0) return@subscribe
                    // Holds one cap per encoding in bps, lowest layer first. For example, R720
                    // gives 100000, 300000 and 1280000 to encodings 0, 1 and 2.
                    val maxBitrateBpsList = ArrayList<Int>()
                    if (videoConfig == VideoUtils.instance.R1080) {
                        maxBitrateBpsList.add(100000)
                        maxBitrateBpsList.add(300000)
                        maxBitrateBpsList.add(1920000)
                    } else if (videoConfig == VideoUtils.instance.R720) {
                        maxBitrateBpsList.add(100000)
                        maxBitrateBpsList.add(300000)
                        maxBitrateBpsList.add(1280000)
                    } else if (videoConfig == VideoUtils.instance.R540) {
                        maxBitrateBpsList.add(100000)
                        maxBitrateBpsList.add(300000)
                        maxBitrateBpsList.add(960000)
                    } else if (videoConfig == VideoUtils.instance.R360) {
                        maxBitrateBpsList.add(100000)
                        maxBitrateBpsList.add(300000)
                        maxBitrateBpsList.add(640000)
                    } else if (videoConfig == VideoUtils.instance.R180) {
                        maxBitrateBpsList.add(100000)
                        maxBitrateBpsList.add(300000)
                        maxBitrateBpsList.add(320000)
                    } else if (videoConfig == VideoUtils.instance.R90) {
                        maxBitrateBpsList.add(100000)
                        maxBitrateBpsList.add(100000)
                        maxBitrateBpsList.add(160000)
                    }
                    val size = encodings.size
                    for (i in 0 until size) {
                        // The list holds three caps, so a fourth or later encoding keeps its
                        // current limit.
                        if (i==3)
                            break
                        encodings[i].maxBitrateBps = maxBitrateBpsList[i]

                    }
                    // getParameters() returns a copy, so the changes must be applied back
                    senders[0].parameters = rtpParameters

                }
        // Hands the subscription to registerInBus together with this handler.
        disposable.registerInBus(this)
    }


    // Emits the local id (the transceiver's mid) paired with the RTP parameters the remote side
    // needs for this track. Each stage runs in order once subscribed.
    override fun send(track: MediaStreamTrack, encodings: List<RtpEncoding>, codecOptions: CodecOptions?): Observable<Pair<String, RTCRtpParameters>> {
        logger.debug("send() [kind:${track.kind()}, trackId:${track.id()}]")

        _trackIds.add(track.id())
        // These are shared across the flatMap stages below, because each stage runs later and
        // fills values that the next stage reads.
        var transceiver:RtpTransceiver?=null
        var localSdpObj:com.dingsoft.sdptransform.SessionDescription?=null
        var localOffer:SessionDescription?=null
        var offerMediaObject:com.dingsoft.sdptransform.SessionDescription.Media?=null
        var sendingRtpParameters: RTCRtpParameters?=null
        val sdpTransform = SdpTransform()
        var hackVp9Svc:Boolean = false
        var localId:String = ""


        val observable = Observable.just<Unit>(Unit)
                .flatMap {
                    // Adds a send-only transceiver whose stream id list holds just the track id;
                    // the mid is assigned later by setLocalDescription.
                    transceiver =  rtcPeerConnection.addTransceiver(track, RtpTransceiver.RtpTransceiverInit(
                            RtpTransceiver.RtpTransceiverDirection.SEND_ONLY, arrayListOf(track.id())
                    ))
                    Observable.create<Unit> { emitter -> emitter.onNext(Unit) }
                }
                .flatMap {
                    rtcPeerConnection.createOffer(proprietaryConstraints)
                }
                .flatMap {
                    offer->
                    logger.debug("send()->createOffer() offer = ${offer.description}")
                    localOffer = offer
                    // This parse of the unmodified offer is used only for transport setup below.
                    localSdpObj = SdpTransform().parse(localOffer!!.description)
                    logger.debug("rtcPeerConnection.setLocalDescription ${localOffer!!.description}")


                    sendingRtpParameters = Utils.clone(_sendingRtpParametersByKind[track.kind()] as RTCRtpParameters, RTCRtpParameters::class.java)
                    // The first send sets up the transport in the "server" role from the local
                    // SDP; once transportReady is set, later sends go straight on.
                    if (!transportReady) {
                        setupTransport("server",localSdpObj!!)
                    } else {
                        Observable.create<Any> { emitter -> emitter.onNext(Unit) }
                    }
                }

        val sendObservable = observable.flatMap{

            // The pair's first value is the media section index in the SDP, used here; its second
            // value is the mid, used in the answer stage.
            val midIndexPair = remoteSdp?.getNextMediaSectionIdx()
            val mid = midIndexPair?.first ?: 0
            // With several encodings, the offer's media section is rewritten to announce that many
            // legacy simulcast streams (three encodings give three) and is then serialized again.
            if (encodings.size>1){
                localSdpObj = SdpTransform().parse(localOffer?.description!!)
                offerMediaObject = localSdpObj!!.media[mid]

                UnifiedPlanUtils.addLegacySimulcast(offerMediaObject!!, encodings.size);
                localOffer = SessionDescription(SessionDescription.Type.OFFER, SdpTransform().write(localSdpObj!!))

            }
            // Uses the first encoding's scalability mode, or null when the caller gave no
            // encodings.
            var layers:ScalabilityMode = CommonUtils.parseScalabilityMode(if (encodings.isNotEmpty()) encodings[0].scalabilityMode else null );
            // A single VP9 encoding whose mode parses to more than one spatial layer is announced
            // like simulcast with one stream per layer. If it parses to 3 spatial layers, three
            // streams are added.
            if (encodings.size == 1 && layers.spatialLayers > 1) {
                var mimeType = sendingRtpParameters!!.codecs.get(0).mimeType
                mimeType = mimeType!!.lowercase()
                if(mimeType == "video/vp9")
                {
                    // VP9 SVC: announce one simulcast stream per spatial layer in the offer
                    hackVp9Svc = true;
                    localSdpObj = SdpTransform().parse(localOffer!!.description)
                    offerMediaObject = localSdpObj!!.media[mid]

                    UnifiedPlanUtils.addLegacySimulcast(offerMediaObject!!, layers.spatialLayers);
                    localOffer = SessionDescription(SessionDescription.Type.OFFER, sdpTransform.write(localSdpObj!!))

                }

            }
            // Applies the possibly rewritten offer, not the one createOffer produced.
            rtcPeerConnection.setLocalDescription(localOffer!!)
        }.flatMap{
            val midIndexPair = remoteSdp?.getNextMediaSectionIdx()
            val mid = midIndexPair?.second ?: ""
            val idx = midIndexPair?.first ?: 0

            // By this stage setLocalDescription has run, so the transceiver has a mid; it becomes
            // the local id returned to the caller.
            localId = transceiver!!.mid
            sendingRtpParameters!!.mid = localId
            // Parsed from the description the peer connection actually applied, so cname and
            // encodings match what the connection uses.
            localSdpObj = sdpTransform.parse(rtcPeerConnection.localDescription.description)
            offerMediaObject = localSdpObj!!.media[idx]
            sendingRtpParameters!!.rtcp!!.cname = CommonUtils.getCname(offerMediaObject!!)
            // The encodings come from the SDP first. The loop below then copies the caller's
            // fields over them index by index: extra SDP encodings keep their values, and extra
            // caller encodings are ignored.
            sendingRtpParameters!!.encodings = UnifiedPlanUtils.getRtpEncodings(offerMediaObject!!)
            if (encodings.isNotEmpty() ) {

                for (i in 0 until sendingRtpParameters!!.encodings!!.size) {

                    if( i < encodings.size ) {

                        sendingRtpParameters!!.encodings!![i].scalabilityMode = encodings.get(i).scalabilityMode
                        sendingRtpParameters!!.encodings!![i].encodingId = encodings.get(i).encodingId
                        sendingRtpParameters!!.encodings!![i].maxBitrate = encodings.get(i).maxBitrate
                        sendingRtpParameters!!.encodings!![i].profile = encodings.get(i).profile
                        sendingRtpParameters!!.encodings!![i].scaleResolutionDownBy = encodings.get(i).scaleResolutionDownBy

                    }

                }
            }


            if(hackVp9Svc)
            {

                // In the VP9 SVC case the SDP lists one encoding per spatial layer, but only the
                // first is reported back to the remote side.
                sendingRtpParameters!!.encodings = mutableListOf(sendingRtpParameters!!.encodings!![0])
            }
            // For VP8 or H264 simulcast, every encoding is reported as S1T3, replacing any
            // scalability mode copied from the caller.
            if (sendingRtpParameters!!.encodings!!.size>1 &&
                    (sendingRtpParameters!!.codecs.get(0).mimeType!!.lowercase() == "video/vp8" ||
                            sendingRtpParameters!!.codecs.get(0).mimeType!!.lowercase() == "video/h264") ) {
                for (encoding in sendingRtpParameters!!.encodings!!) {
                    encoding.scalabilityMode = "S1T3";
                }

            }

            // Adds the answer's media section for this track to remoteSdp, using the mid from
            // getNextMediaSectionIdx.
            remoteSdp!!.send(
                    offerMediaObject!!, sendingRtpParameters!!, _sendingRemoteRtpParametersByKind[track.kind()] as RTCRtpParameters,
                    codecOptions, mid)
            // The answer is built locally from remoteSdp rather than received, so it only matches
            // if remoteSdp.send above has already run.
            val answer = SessionDescription(SessionDescription.Type.ANSWER, remoteSdp!!.getSdp())
            logger.debug("rtcPeerConnection.remoteSdp!!.getSdp()(${remoteSdp!!.getSdp()}")
            rtcPeerConnection.setRemoteDescription(answer)

        }.flatMap {
            // Keep the transceiver so later calls can find it by its local id
            mapMidTransceiver[localId] = transceiver!!
            Observable.create<Pair<String, RTCRtpParameters>> { emitter ->
                emitter.onNext(Pair(localId, sendingRtpParameters!!))
            }
        }

        return sendObservable
    }

    // Detaches the track, closes its media section in remoteSdp, then renegotiates with a fresh
    // offer and a locally built answer. The section must be closed before getSdp() builds the
    // answer.
    override fun stopSending(localId: String): Observable<Any> {

        return Observable.just(Unit).flatMap {
            // An exception thrown inside flatMap reaches the subscriber as onError instead of
            // being thrown to the caller.
            val transceiver = mapMidTransceiver[localId]
                    ?: throw Exception("associated RTCRtpTransceiver no found")
            transceiver.sender.setTrack(null, true);
            rtcPeerConnection.removeTrack(transceiver.sender);
            remoteSdp!!.closeMediaSection(transceiver.mid)
            logger.debug("removeProducer createOffer() pc = ${rtcPeerConnection}")

            rtcPeerConnection.createOffer(proprietaryConstraints)
        }.flatMap {
            offer: SessionDescription ->
            logger.debug("removeProducer() | calling pc.setLocalDescription() [offer:${offer}]")
            rtcPeerConnection.setLocalDescription(offer)
        }.flatMap {
            val answer = SessionDescription(SessionDescription.Type.ANSWER, remoteSdp!!.getSdp())
            logger.debug("removeProducer() | calling pc.setLocalDescription() [answer:${answer}]")
            rtcPeerConnection.setRemoteDescription(answer)
        }


    }

    // Swaps the track on the existing sender without any offer/answer exchange.
    override fun replaceTrack(localId: String, track: MediaStreamTrack): Observable<Any> {

        logger.debug("replaceProducerTrack() [kind:${track.kind()}, trackId:${track.id()}]")
        return Observable.just(Unit).flatMap{
            val transceiver = mapMidTransceiver!![localId] ?: throw Exception("associated RTCRtpTransceiver not found")
            transceiver.sender.setTrack(track, true)
            Observable.create<Any> { emitter -> emitter.onNext(Unit) }

        }
    }

    // Turns on encodings up to and including index spatialLayer and turns off the rest. With three
    // encodings and spatialLayer 1, encodings 0 and 1 are active and 2 is off; a negative value
    // turns all of them off.
    override fun setMaxSpatialLayer(localId: String, spatialLayer: Int): Observable<Any> {

        return Observable.just(Unit).flatMap {

            val transceiver = mapMidTransceiver[localId] ?: throw Exception("associated RTCRtpTransceiver not found")
            val sender = transceiver.sender
            val parameters = sender.parameters
            var idx = 0
            for (encoding in parameters.encodings) {
                encoding.active = (idx <= spatialLayer)
                ++idx
            }
            // Writes the edited copy back, as in the bus handler above.
            transceiver.sender.parameters = parameters
            Observable.create<Any> { emitter -> emitter.onNext(Unit) }
        }

    }

    override fun restartIce(remoteIceParameters: RTCIceParameters): Observable<Any> {

        logger.debug("restartIce()")
        return Observable.just(Unit)
                .flatMap {
                    // The remote ICE parameters are updated first, so the answer built after the
                    // new offer carries them.
                    remoteSdp?.updateIceParameters(remoteIceParameters)
                    val constraints = MediaConstraints()
                    constraints.mandatory.add(
                            MediaConstraints.KeyValuePair("iceRestart", "true"))
                    // The iceRestart flag comes first, followed by the handler's own mandatory and
                    // optional constraints.
                    constraints.mandatory.addAll(proprietaryConstraints.mandatory)
                    constraints.optional.addAll(proprietaryConstraints.optional)
                    logger.debug("restartIce createOffer() pc = ${rtcPeerConnection}")

                    rtcPeerConnection.createOffer(constraints)

                }
                .flatMap { offer: SessionDescription ->
                    logger.debug("restartIce() | calling pc.setLocalDescription() [offer:${offer}]")
                    rtcPeerConnection.setLocalDescription(offer)
                }.flatMap {

                    // As in send(), the answer comes from remoteSdp rather than from the network.
                    val answer = SessionDescription(SessionDescription.Type.ANSWER, remoteSdp!!.getSdp())
                    logger.debug("restartIce() | calling pc.setRemoteDescription() [answer${answer}]")
                    rtcPeerConnection.setRemoteDescription(answer)
                }

    }
}
