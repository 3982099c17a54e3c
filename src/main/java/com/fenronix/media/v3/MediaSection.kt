/*
 * Builds one SDP media section as a SessionDescription.Media object from ICE, DTLS and RTP
 * parameters. The base class writes the ICE credentials, the candidates and the DTLS setup role
 * while it is constructed. AnswerMediaSection then copies identity fields from an offered media
 * object and writes a recvonly answer. OfferMediaSection writes a sendonly offer, including SSRC
 * lines. Callers read the result through getObject and getMid, and change it later with disable,
 * close, or the Plan B receive and stop methods. Subclass init blocks run after the base init, so
 * they build on the ICE and DTLS fields the base already set.
 */
package com.fenronix.media.v3

import com.fenronix.media.Logger
import com.dingsoft.sdptransform.MediaAttributes
import com.dingsoft.sdptransform.SessionDescription
import com.dingsoft.sdptransform.SharedAttributes
import com.dingsoft.sdptransform.SharedDescriptionFields

/**
 * Every method reads and writes the same mediaObject instance. The constructor arguments feed the
 * init block directly, and are also kept in mutable properties.
 */
open class MediaSection(
    iceParameters: RTCIceParameters? = null,
    iceCandidates: List<RTCIceCandidateDictionary>? = null,
    dtlsParameters: RTCDtlsParameters? = null,
    planB: Boolean = false
) {

    val logger = Logger("MediaSection")

    /**
     * Reassigning these properties later does not touch mediaObject; only updateIceParameters and
     * setDtlsRole change the written ICE and DTLS fields.
     */
    var iceParameters = iceParameters
    var iceCandidates = iceCandidates
    var dtlsParameters = dtlsParameters
    val sdpObj = SessionDescription()
    /**
     * getObject returns this very instance, so edits made by a caller and later calls on this
     * section affect the same object.
     */
    val mediaObject = SessionDescription.Media()
    var planB: Boolean = planB

    init {
        // Without ICE parameters, iceUfrag and icePwd keep whatever default the library's Media
        // object starts with.
        if (iceParameters!=null)
            updateIceParameters(iceParameters)
        val iceCandidatesSize = iceCandidates?.size ?: 0
        // A null or empty candidate list leaves the candidates, end-of-candidates and ice-options
        // fields untouched; a new list is created only when there is at least one candidate.
        if (iceCandidates != null && iceCandidatesSize > 0) {
            mediaObject.candidates = arrayListOf<MediaAttributes.Candidate>()
            for (candidate in iceCandidates) {
                // Following the candidate attribute layout, component 1 is used for every
                // candidate, related address and port are left null, and the protocol, type and
                // tcpType enums are written by their names.
                val data = MediaAttributes.Candidate(
                    candidate.foundation,
                    1,
                    candidate.protocol.name,
                    candidate.priority,
                    candidate.ip,
                    candidate.port,
                    candidate.type.name,
                    null,
                    null,
                    candidate.tcpType?.name
                )
                mediaObject.candidates.add(data)
            }
            // These two flags are written once after the loop, not per candidate.
            mediaObject.endOfCandidates = "end-of-candidates"
            mediaObject.iceOptions = "renomination"
        }

        // Kotlin dispatches this call virtually, so OfferMediaSection's override already runs here
        // during base construction; it works because it only touches mediaObject, which is
        // initialised above.
        if (dtlsParameters != null) this.setDtlsRole(dtlsParameters.role)

    }

    /**
     * Callable again after construction to replace the credentials in place.
     */
    fun updateIceParameters(rtcIceParameters: RTCIceParameters) {
        this.mediaObject.iceUfrag = rtcIceParameters.usernameFragment
        this.mediaObject.icePwd = rtcIceParameters.password
    }

    /**
     * Maps the DTLS role to the SDP setup value, e.g. "server" becomes "passive"; null or any
     * other string leaves setup as it was.
     */
    open fun setDtlsRole(role: String?) {
        when (role) {
            "client" -> {
                this.mediaObject.setup = "active"
            }
            "server" -> {
                this.mediaObject.setup = "passive"
            }
            "auto" -> {
                this.mediaObject.setup = "actpass"
            }
        }
    }

    /**
     * Null until a subclass init assigns the mid.
     */
    fun getMid(): String? {
        return this.mediaObject.mid
    }

    fun getObject(): SessionDescription.Media {
        return this.mediaObject
    }

    /**
     * close() sets the port to 0, so it returns true after close(); disable() alone keeps the port
     * and leaves this false.
     */
    fun closed(): Boolean {
        return this.mediaObject.port == 0
    }

    /**
     * Marks the section inactive and drops header extensions, SSRCs, SSRC groups, simulcast and
     * rids, but keeps the port, so the section is not treated as closed.
     */
    fun disable() {
        this.mediaObject.direction = "inactive"
        this.mediaObject.ext = null
        this.mediaObject.ssrcs = null
        this.mediaObject.ssrcGroups = null
        this.mediaObject.simulcast = null
        this.mediaObject.simulcast_03 = null
        this.mediaObject.rids = null
    }

    /**
     * Same clearing as disable, plus port 0, which is the condition closed() tests.
     */
    fun close() {
        this.mediaObject.direction = "inactive"
        this.mediaObject.port = 0
        this.mediaObject.ext = null
        this.mediaObject.ssrcs = null
        this.mediaObject.ssrcGroups = null
        this.mediaObject.simulcast = null
        this.mediaObject.simulcast_03 = null
        this.mediaObject.rids = null
        this.mediaObject.ext = null
    }

    /**
     * Builds an answer section for a given offered media object. RTP lines come from the answer
     * parameters, while the offer parameters are used only to locate the matching codec for the
     * Opus overrides.
     */
    class AnswerMediaSection(
        iceParameters: RTCIceParameters,
        iceCandidates: List<RTCIceCandidateDictionary>,
        dtlsParameters: RTCDtlsParameters,
        plainRtpParameters: PlainRtpParameters?,
        planB: Boolean,
        offerMediaObject: SessionDescription.Media,
        offerRtpParameters: RTCRtpParameters,
        answerRtpParameters: RTCRtpParameters,
        codecOptions: CodecOptions?
    ) : MediaSection(iceParameters, iceCandidates, dtlsParameters, planB) {

        init {

            // The answer takes mid, media type and protocol from the offer so that the two
            // sections line up.
            mediaObject.mid = offerMediaObject.mid;
            mediaObject.type = offerMediaObject.type;
            mediaObject.protocol = offerMediaObject.protocol;

            // Without plain RTP parameters, a fixed IPv4 connection and port are written.
            // Otherwise the plain transport's IP version, IP and port are used, and each must be
            // non-null.
            if (plainRtpParameters == null) {
                this.mediaObject.connection =
                    SharedDescriptionFields.Connection(4, "127.0.0.1")
                this.mediaObject.port = 7

            } else {
                this.mediaObject.connection = SharedDescriptionFields.Connection(
                    plainRtpParameters.ipVersion!!,
                    plainRtpParameters.ip!!
                )
                this.mediaObject.port = plainRtpParameters.port!!
            }

            this.mediaObject.direction = "recvonly"
            // Fresh lists, so the per-codec loop below appends onto empty lists, never onto
            // entries left in the base object.
            this.mediaObject.rtp = arrayListOf<MediaAttributes.Rtp>()
            this.mediaObject.rtcpFb = arrayListOf<MediaAttributes.RtcpFb>()
            this.mediaObject.fmtp = arrayListOf<MediaAttributes.Fmtp>()

            // For each answer codec, in order, this writes one rtp line, at most one fmtp line and
            // one rtcp-fb line per feedback entry.
            for (codec in answerRtpParameters.codecs) {
                // The greedy regex strips everything up to the last slash, e.g. "audio/opus" gives
                // "opus".
                val rtp = MediaAttributes.Rtp(
                    codec.payloadType,
                    codec.mimeType.replace(Regex("""^.*\/"""), ""),
                    codec.clockRate
                )

                // The channel count is written only above one, e.g. 2 gives encoding "2"; mono
                // codecs carry no encoding.
                if (codec.channels != null && codec.channels!! > 1)
                    rtp.encoding = codec.channels?.toString()

                this.mediaObject.rtp!!.add(rtp)

                // Overrides go into this copy, so the answer codec's own parameter map stays
                // unchanged.
                val codecParameters = HashMap<String, Any>()
                codecParameters.putAll(codec.parameters)

                // Override parameters.
                if (codecOptions != null) {
                    // Finds the offer codec with the same payload type; the Opus branch below
                    // writes into its parameters as well.
                    var offerCodec: RTCRtpCodecParameters? = null
                    for (c in offerRtpParameters.codecs) {
                        if (c.payloadType == codec.payloadType) {
                            offerCodec = c;
                            break
                        }
                    }

                    // Lowercasing makes "audio/OPUS" match the same way as "audio/opus".
                    when (codec.mimeType!!.lowercase()) {
                        "audio/opus" -> {
                            // Each flag is set only when its option is given, to 1 when non-zero and
                            // 0 when zero. Each is
                            // written both into the offer codec's parameters and into the answer's
                            // fmtp.
                            if (codecOptions.opusStereo != null) {
                                offerCodec!!.parameters?.put("sprop-stereo", if (codecOptions.opusStereo != 0) 1 else 0)
                                codecParameters.put("stereo", if (codecOptions.opusStereo != 0) 1 else 0)
                            }

                            if (codecOptions.opusFec != null) {
                                offerCodec!!.parameters?.put("useinbandfec", if (codecOptions.opusFec != 0) 1 else 0)
                                codecParameters.put("useinbandfec", if (codecOptions.opusFec != 0) 1 else 0)
                            }

                            if (codecOptions.opusDtx != null) {
                                offerCodec!!.parameters?.put("usedtx", if (codecOptions.opusDtx != 0) 1 else 0)
                                codecParameters.put("usedtx", if (codecOptions.opusDtx != 0) 1 else 0)
                            }

                            // Unlike the flags above, maxplaybackrate goes only into the answer
                            // fmtp and keeps its value as given.
                            if (codecOptions.opusMaxPlaybackRate != null) codecParameters.put(
                                "maxplaybackrate",
                                codecOptions.opusMaxPlaybackRate!!
                            )
                        }
                        "video/h264", "video/h265", "video/vp8", "video/vp9" -> {
                            // Each video bitrate option goes only into the answer fmtp, not into
                            // the offer codec.
                            if (codecOptions.videoGoogleStartBitrate != null)
                                codecParameters.put("x-google-start-bitrate", codecOptions.videoGoogleStartBitrate!!)
                            if (codecOptions.videoGoogleMaxBitrate != null)
                                codecParameters.put("x-google-max-bitrate", codecOptions.videoGoogleMaxBitrate!!)
                            if (codecOptions.videoGoogleMinBitrate != null)
                                codecParameters.put("x-google-min-bitrate", codecOptions.videoGoogleMinBitrate!!)
                        }
                    }
                }

                // The config is built as key=value pairs joined by ";", with Doubles truncated,
                // e.g. useinbandfec=1 and minptime=10.0 give "useinbandfec=1;minptime=10". The
                // order follows HashMap iteration, not insertion order.
                val fmtp = MediaAttributes.Fmtp(codec.payloadType, "");
                for (key in codecParameters.keys) {
                    if (fmtp.config.length > 0) fmtp.config += ";"
                    val cp = codecParameters.get(key)
                    val value = if (cp is Double) cp.toInt() else cp
                    fmtp.config += "$key=$value"
                }

                // A codec with no parameters gets no fmtp line at all.
                if (fmtp.config.length > 0) {
                    this.mediaObject.fmtp!!.add(fmtp);
                }

                // A feedback entry without a parameter is written with an empty parameter string.
                if (codec.rtcpFeedback != null) {
                    for (fb in codec.rtcpFeedback!!) {
                        this.mediaObject.rtcpFb!!.add(
                            MediaAttributes.RtcpFb(codec.payloadType.toString(), fb.type!!, fb.parameter ?: "")
                        )
                    }
                }


            }

            // The payload list keeps codec order, separated by single spaces, e.g. codecs 100 and
            // 101 give "100 101".
            val payloadsBuff = StringBuffer()
            answerRtpParameters.codecs.forEachIndexed { index, codec: RTCRtpCodecParameters ->
                if (index != 0)
                    payloadsBuff.append(" ")
                payloadsBuff.append(codec.payloadType.toString())
            }
            mediaObject.payloads = payloadsBuff.toString()

            // Only answer header extensions whose URI also appears in the offer's ext list are
            // kept, with the answer's id. The offer's ext list must be non-null whenever the
            // answer has extensions.
            mediaObject.ext = arrayListOf<SharedAttributes.Ext>()

            for (ext in answerRtpParameters.headerExtensions) {
                val found = offerMediaObject.ext!!.find {
                    it.uri == ext.uri
                }
                if (found != null) {
                    this.mediaObject.ext!!.add(SharedAttributes.Ext(ext.id, null, ext.uri))
                }
            }

            // Draft simulcast takes precedence over simulcast_03. Only the offer's first list is
            // copied, and only rids the offer marks "send" are echoed back as "recv".
            if (offerMediaObject.simulcast != null) {
                val direction = "recv"

                this.mediaObject.simulcast = MediaAttributes.Simulcast(direction, offerMediaObject.simulcast!!.list1)
                this.mediaObject.rids = arrayListOf<MediaAttributes.Rid>()

                if (offerMediaObject.rids != null) {
                    for (rid in offerMediaObject.rids!!) {
                        if (rid.direction != "send") continue
                        this.mediaObject.rids!!.add(MediaAttributes.Rid(rid.id, direction))
                    }
                }
            } else if (offerMediaObject.simulcast_03 != null) {
                val direction = "recv"
                // Every "send" in the text becomes "recv", e.g. "send rid=a;b" gives "recv
                // rid=a;b".
                val value = offerMediaObject.simulcast_03!!.value.replace(Regex("send"), direction)
                this.mediaObject.simulcast_03 = MediaAttributes.Simulcast_03(value)
                this.mediaObject.rids = arrayListOf<MediaAttributes.Rid>()

                if (offerMediaObject.rids != null)
                    for (rid in offerMediaObject.rids!!) {
                        if (rid.direction != "send") continue
                        this.mediaObject.rids!!.add(MediaAttributes.Rid(rid.id, direction))
                    }
            }

            // rtcp-mux and rtcp-rsize are written into every answer section.
            this.mediaObject.rtcpMux = "rtcp-mux"
            this.mediaObject.rtcpRsize = "rtcp-rsize"

            // The conference flag is set only for Plan B video sections.
            if (planB && this.mediaObject.type == "video") {
                this.mediaObject.xGoogleFlag = "conference"
            }
        }

    }

    /**
     * Builds a sendonly offer section for one track. Its SSRC lines come from the first encoding,
     * and in Plan B further tracks can be added to it later.
     */
    class OfferMediaSection(
        iceParameters: RTCIceParameters,
        iceCandidates: List<RTCIceCandidateDictionary>,
        dtlsParameters: RTCDtlsParameters,
        plainRtpParameters: PlainRtpParameters?,
        /**
         * @required
         */
        mid: String,
        /**
         * @required
         */
        kind: String,
        /**
         * @required
         */
        offerRtpParameters: RTCRtpParameters,
        /**
         * @required
         */
        streamId: String,
        /**
         * @required
         */
        trackId: String,
        planB: Boolean = false
    ) : MediaSection(iceParameters, iceCandidates, dtlsParameters, planB) {
        init {

            this.mediaObject.mid = mid
            this.mediaObject.type = kind
            // A secure transport gets protocol UDP/TLS/RTP/SAVPF with the fixed connection and
            // port; a plain RTP transport gets RTP/AVP with its own non-null address and port.
            if (plainRtpParameters == null) {
                this.mediaObject.connection =
                    SharedDescriptionFields.Connection(4, "127.0.0.1")
                this.mediaObject.protocol = "UDP/TLS/RTP/SAVPF"
                this.mediaObject.port = 7
            } else {
                this.mediaObject.connection = SharedDescriptionFields.Connection(
                    plainRtpParameters.ipVersion!!,
                    plainRtpParameters.ip!!
                )
                this.mediaObject.protocol = "RTP/AVP"
                this.mediaObject.port = plainRtpParameters.port!!
            }

            this.mediaObject.direction = "sendonly"

            this.mediaObject.rtp = arrayListOf<MediaAttributes.Rtp>()
            this.mediaObject.rtcpFb = arrayListOf<MediaAttributes.RtcpFb>()
            this.mediaObject.fmtp = arrayListOf<MediaAttributes.Fmtp>()

            // In Unified Plan the msid sits at media level, with "-" for an empty stream id, e.g.
            // "" and "t1" give "- t1". Plan B instead puts msid on the SSRC lines below.
            if (!planB)
                this.mediaObject.msid = "${if (streamId.length > 0) streamId else "-"} $trackId"

            for (codec in offerRtpParameters.codecs) {
                val rtp = MediaAttributes.Rtp(
                    codec.payloadType,
                    codec.mimeType.replace(Regex("""^.*\/"""), ""),
                    codec.clockRate
                )

                if (codec.channels != null && codec.channels!! > 1)
                    // As in the answer, the channel count is written only above one.
                    rtp.encoding = codec.channels?.toString()

                this.mediaObject.rtp!!.add(rtp);

                // With null parameters no fmtp line is written. Values join into
                // "key=value;key=value" in map iteration order.
                if (codec.parameters != null) {
                    val fmtp = MediaAttributes.Fmtp(codec.payloadType,"")
                    for (key in codec.parameters!!.keys) {
                        if (fmtp.config.length > 0)  fmtp.config += ";"

                        val cp = codec.parameters!![key]
                        // Logs each parameter value before and after the Double-to-Int conversion.
                        logger.debug("OfferMediaSection value = $cp")
                        // Non-string parameters are expected as doubles and written as integers.
                        val value = if (cp !is String) (cp as Double).toInt() else cp
                        logger.debug("OfferMediaSection value = $value")
                        fmtp.config += "$key=$value"
                    }
                    if (fmtp.config.length > 0)
                        this.mediaObject.fmtp!!.add(fmtp);
                }

                if (codec.rtcpFeedback != null) {
                    for (fb in codec.rtcpFeedback!!) {
                        this.mediaObject.rtcpFb!!.add(
                            MediaAttributes.RtcpFb(
                                codec.payloadType.toString(), fb.type!!,
                                fb.parameter ?: ""
                            )
                        )
                    }
                }
            }


            val payloadsBuff = StringBuffer()
            // Payload types are joined with single spaces in codec order, as in the answer.
            offerRtpParameters.codecs.forEachIndexed() { index, codec: RTCRtpCodecParameters ->
                if (index != 0)
                    payloadsBuff.append(" ")

                payloadsBuff.append(codec.payloadType.toString())
            }
            mediaObject.payloads = payloadsBuff.toString()

            mediaObject.ext = arrayListOf<SharedAttributes.Ext>()

            // Unlike the answer, the offer lists every header extension it is given, unfiltered.
            for (ext in offerRtpParameters.headerExtensions) {
                this.mediaObject.ext!!.add(SharedAttributes.Ext(ext.id, null, ext.uri))
            }

            this.mediaObject.rtcpMux = "rtcp-mux"
            this.mediaObject.rtcpRsize = "rtcp-rsize"

            // Only the first encoding is read; its ssrc must be non-null. The RTX SSRC is read
            // from the "ssrc" key of its rtx map, when that map exists.
            val encoding = offerRtpParameters.encodings!![0];
            val ssrc = encoding.ssrc!!;
            val rtxSsrc = encoding.rtx?.get("ssrc");

            // These lists are recreated here; planBReceive and planBStopReceiving later add to
            // them or replace them.
            this.mediaObject.ssrcs = arrayListOf<MediaAttributes.Ssrc>()
            this.mediaObject.ssrcGroups = arrayListOf<MediaAttributes.SsrcGroup>()

            // A cname SSRC line is written only when the RTCP cname is set.
            if (offerRtpParameters.rtcp?.cname != null) {
                this.mediaObject.ssrcs?.add(
                    MediaAttributes.Ssrc(
                        ssrc,
                        "cname",
                        offerRtpParameters.rtcp!!.cname
                    )
                )
            }

            if (planB) {
                this.mediaObject.ssrcs?.add(
                    MediaAttributes.Ssrc(ssrc, "msid", "${if (streamId.length > 0) streamId else "-"} $trackId")
                )
            }

            // The RTX SSRC repeats the cname and Plan B msid lines of the primary SSRC, and is
            // tied to it by an FID group, e.g. "1111 2222".
            if (rtxSsrc != null) {
                if (offerRtpParameters.rtcp?.cname != null) {
                    this.mediaObject.ssrcs?.add(
                        MediaAttributes.Ssrc(rtxSsrc, "cname", offerRtpParameters.rtcp!!.cname)
                    )
                }

                if (planB)
                    this.mediaObject.ssrcs?.add(
                        MediaAttributes.Ssrc(
                            rtxSsrc,
                            "msid",
                            "${if (streamId.length > 0) streamId else "-"} $trackId"
                        )
                    )

                // Associate original and retransmission SSRCs.
                this.mediaObject.ssrcGroups?.add(
                    MediaAttributes.SsrcGroup("FID", "$ssrc $rtxSsrc")
                )
            }

        }

        /**
         * Ignores its argument. Because the base init calls it, every offer section uses "actpass"
         * whatever dtlsParameters.role holds.
         */
        override fun setDtlsRole(role: String?) {
            // Always 'actpass'.
            this.mediaObject.setup = "actpass"
        }

        /**
         * Appends another track's SSRC lines to this existing section, which is how several Plan B
         * tracks share one section. It writes the same lines as the Plan B path of init, always
         * including msid. After close() or disable() the SSRC lists are null, so these safe-call
         * adds write nothing.
         */
        fun planBReceive(
            /**
             * @required
             */
            offerRtpParameters: RTCRtpParameters,

            /**
             * @required
             */
            streamId: String,

            /**
             * @required
             */
            trackId: String
        ) {
            val encoding = offerRtpParameters.encodings!![0];
            val ssrc = encoding.ssrc!!;
            val rtxSsrc = encoding.rtx?.get("ssrc");

            if (offerRtpParameters.rtcp?.cname != null) {
                this.mediaObject.ssrcs?.add(
                    MediaAttributes.Ssrc(
                        ssrc,
                        "cname",
                        offerRtpParameters.rtcp!!.cname
                    )
                )
            }

            this.mediaObject.ssrcs?.add(
                MediaAttributes.Ssrc(ssrc, "msid", "${if (streamId.length > 0) streamId else "-"} $trackId")
            )

            if (rtxSsrc != null) {
                if (offerRtpParameters.rtcp?.cname != null) {
                    this.mediaObject.ssrcs?.add(
                        MediaAttributes.Ssrc(rtxSsrc, "cname", offerRtpParameters.rtcp!!.cname)
                    )
                }

                this.mediaObject.ssrcs?.add(
                    MediaAttributes.Ssrc(
                        rtxSsrc,
                        "msid",
                        "${if (streamId.length > 0) streamId else "-"} $trackId"
                    )
                )

                // Associate original and retransmission SSRCs.
                this.mediaObject.ssrcGroups?.add(MediaAttributes.SsrcGroup("FID", "$ssrc $rtxSsrc"))
            }

        }

        /**
         * Removes every SSRC line whose id equals the track's SSRC or RTX SSRC, and the FID group
         * whose text is exactly "ssrc rtx", e.g. "1111 2222". The filters build new lists that
         * replace the old ones, and a null list stays null.
         */
        fun planBStopReceiving(offerRtpParameters: RTCRtpParameters) {
            val ssrc = offerRtpParameters.encodings!![0].ssrc!!;
            val rtxSsrc = offerRtpParameters.encodings!![0].rtx!!["ssrc"];

            mediaObject.ssrcs = mediaObject.ssrcs?.filter { ssrcObj ->
                ssrcObj.id != ssrc && (rtxSsrc == null || ssrcObj.id != rtxSsrc)
            }?.toMutableList()

            if (rtxSsrc != null) {
                mediaObject.ssrcGroups = mediaObject.ssrcGroups?.filter { ssrcGroupObj ->
                    ssrcGroupObj.ssrcs != "$ssrc $rtxSsrc"
                }?.toMutableList()
            }
        }

    }
}
