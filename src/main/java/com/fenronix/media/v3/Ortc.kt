/*
 * Negotiates RTP media settings between a local and a remote endpoint by intersecting their codec
 * and header-extension capabilities. getExtendedRtpCapabilities is the entry point: it pairs each
 * remote codec with a matching local one, then attaches RTX codecs and header extensions,
 * producing an RTCExtendedRtpCapabilities that records both sides' payload types, ids and
 * parameters. The other public functions read only that extended object (plus remote caps or RTP
 * parameters) to derive receive capabilities, sending parameters and send/receive checks.
 * matchCodecs, matchHeaderExtensions and reduceRtcpFeedback are the comparison helpers used during
 * pairing. The only state held by the object is the lazily built logger.
 */
package com.fenronix.media.v3

import com.fenronix.media.Logger
import com.fenronix.media.utils.JSONUtils

object Ortc {
    /**
     * Inside this lambda `this` is the Ortc object itself, so the Logger is built for it, but only
     * on the first logger access because of the lazy delegate below.
     */
    private val loggerInitializer = {
        Logger(this)
    }
    private val logger: Logger by lazy(loggerInitializer)


    /**
     * Result codec order follows remote order; each remote codec is paired with the first local
     * codec that matches strictly, so the local payload type is used for sending and the remote
     * one for receiving; RTX and header extensions are resolved after all media codecs are paired.
     */
    fun getExtendedRtpCapabilities(localCaps:RTCRtpCapabilities, remoteCaps:RTCRtpCapabilities): RTCExtendedRtpCapabilities {
        val extendedCaps = RTCExtendedRtpCapabilities()
        remoteCaps.codecs .forEach({
            // Numeric parameters may arrive as Double; store them as Int.
            it.parameters.entries.forEach {
                // This mutates the remote capabilities in place, e.g. packetization-mode 1.0
                // becomes 1, so that matchCodecs' equality checks against Int values in local
                // parameters succeed; it also runs for rtx codecs, normalising their apt before
                // the second pass.
                var value = it.value
                if (value is Double) {
                    it.setValue(value.toInt())
                }
            }
            // RTX codecs are not paired on their own; they are attached to their media codec in
            // the pass below through the apt parameter.
            if ("rtx" == it.name) {
                return@forEach
            }
            val matchingLocalCodec =
                localCaps.codecs.firstOrNull { localCodec -> matchCodecs(localCodec, it, true, true) }

            if (matchingLocalCodec != null) {
                // With a null codecs list the safe call skips the add; clockRate!! throws if the
                // remote codec has no clock rate.
                extendedCaps.codecs?.add(
                    RTCExtendedRtpCodecCapability(
                        it.mimeType,
                        it.kind,
                        it.clockRate!!.toInt(),
                        matchingLocalCodec.preferredPayloadType,
                        remotePayloadType = it.preferredPayloadType,
                        channels = it.channels,
                        rtcpFeedback = reduceRtcpFeedback(matchingLocalCodec, it),
                        localParameters = matchingLocalCodec.parameters,
                        remoteParameters = it.parameters
                    )
                )
            }

        })
        // Example: local VP8 pt 96 with local rtx pt 97 apt 96, remote VP8 pt 101 with remote rtx
        // pt 102 apt 101, gives localRtxPayloadType 97 and remoteRtxPayloadType 102.
        extendedCaps.codecs?.let {
            it.forEach { extendedCodec ->
                val matchingLocalRtxCodec = localCaps.codecs.firstOrNull {
                    // The pattern matches any mime type ending in /rtx regardless of case; apt is
                    // converted from Double here because local parameters were not normalised
                    // above.
                    Regex(".+\\/rtx$", setOf(RegexOption.IGNORE_CASE)).containsMatchIn(it.mimeType) && it.parameters.containsKey(
                        "apt"
                    ) && it.parameters["apt"].let { if (it is Double) it.toInt() else it } == extendedCodec.localPayloadType
                }

                val matchingRemoteRtxCodec =
                    remoteCaps.codecs.firstOrNull {
                        Regex(".+\\/rtx$", setOf(RegexOption.IGNORE_CASE)).containsMatchIn(it.mimeType) && it.parameters.containsKey(
                            "apt"
                        ) && it.parameters["apt"].let { if (it is Double) it.toInt() else it } == extendedCodec.remotePayloadType
                    }


                // RTX is recorded only when both sides offer it; if just one side does, both RTX
                // payload types stay unset.
                if (matchingLocalRtxCodec != null && matchingRemoteRtxCodec != null) {
                    extendedCodec.localRtxPayloadType = matchingLocalRtxCodec.preferredPayloadType
                    extendedCodec.remoteRtxPayloadType = matchingRemoteRtxCodec.preferredPayloadType
                }
            }
        }


        logger.debug("getExtendedRtpCapabilities remoteCaps.headerExtensions = ${remoteCaps.headerExtensions}")
        logger.debug("_______________________________________________")
        logger.debug("getExtendedRtpCapabilities localCaps.headerExtensions = ${localCaps.headerExtensions}")
        logger.debug("_______________________________________________")
        // Extensions are paired by uri (and kind when both are set); the local preferredId becomes
        // the send id and the remote preferredId the receive id.
        remoteCaps.headerExtensions?.forEach() { remoteExt ->
            // TODO: Ignore MID RTP extension for sending direction.
            //       TODO: Reject MID RTP extension for receiving direction unless bundling.

            val matchingLocalExt =
                localCaps.headerExtensions?.firstOrNull({ matchHeaderExtensions(it, remoteExt) })
            if (matchingLocalExt != null) {
                val extendedExt = RTCExtendedRtpHeaderExtensionCapability(
                    remoteExt.kind,
                    remoteExt.uri,
                    matchingLocalExt.preferredId,
                    remoteExt.preferredId,
                    "sendrecv"
                )

                //sendonly（设备只能发送）和recvonly（设备只能接收）表示单向传输
                //sendrecv（发送与接收）表示双向传输
                //inactive（多见于双向通信时一方暂未开启视频）
                extendedExt.direction = when (remoteExt.direction) {
                    // The direction is mirrored, since remote recvonly means the local side sends;
                    // a missing or unknown value is treated as sendrecv, overriding the
                    // constructor value.
                    null -> "sendrecv"
                    "recvonly" -> "sendonly"
                    "sendonly" -> "recvonly"
                    "inactive" -> "inactive"
                    else -> "sendrecv"
                }
                extendedCaps.headerExtensions?.add(extendedExt)
            }

        }
        logger.debug("getExtendedRtpCapabilities extendedCaps = ${JSONUtils.getInstance().toJson(extendedCaps)}")
        return extendedCaps;
    }

    /**
     * Receive capabilities use the remote payload types, because those are what the remote side
     * puts on the wire, together with the local codec parameters.
     */
    fun getRecvRtpCapabilities(extendedRtpCapabilities: RTCExtendedRtpCapabilities): RTCRtpCapabilities {
        val rtpCapabilities = RTCRtpCapabilities()
        extendedRtpCapabilities.codecs?.forEach {
            val rtpCapCodec = RTCRtpCodecCapability(
                mimeType = it.mimeType,
                kind = it.kind,
                clockRate = it.clockRate,
                preferredPayloadType = it.remotePayloadType,
                channels = it.channels,
                rtcpFeedback = it.rtcpFeedback,
                parameters = it.localParameters
            )

            rtpCapabilities.codecs.add(rtpCapCodec)

            // Add the RTX codec if present.
            if (it.remoteRtxPayloadType != null) {
                // Example: remotePayloadType 101 and remoteRtxPayloadType 102 give an entry
                // "video/rtx" pt 102 with apt 101; apt falls back to 0 if the remote payload type
                // is null.
                rtpCapabilities.codecs.add(
                    RTCRtpCodecCapability(
                        mimeType = it.kind + "/rtx",
                        kind = it.kind,
                        clockRate = it.clockRate,
                        preferredPayloadType = it.remoteRtxPayloadType,
                        parameters = mutableMapOf<String, Any?>("apt" to (it.remotePayloadType ?: 0))
                    )
                )
            }
        }


        // Only extensions the local side may receive are kept, each under its receive id.
        extendedRtpCapabilities.headerExtensions?.forEach {
            // Ignore RTP extensions not valid for receiving.
            if (!(it.direction == "sendrecv" || it.direction == "recvonly")) {
                return@forEach
            }
            val ext = RTCRtpHeaderExtensionCapability(
                preferredId = it.recvId,
                uri = it.uri,
                kind = it.kind
            )
            rtpCapabilities.headerExtensions.add(ext)

        }

        // FEC mechanisms are passed through unchanged from the extended capabilities.
        rtpCapabilities.fecMechanisms = extendedRtpCapabilities.fecMechanisms
        return rtpCapabilities
    }

    /**
     * Sending parameters use the local payload types and local codec parameters of the first codec
     * of the given kind; rtcp and encodings are left at their empty defaults for the caller to
     * fill.
     */
    fun getSendingRtpParameters(
        kind: String,
        extendedRtpCapabilities: RTCExtendedRtpCapabilities
    ): RTCRtpParameters {
        val params = RTCRtpParameters(
            codecs = mutableListOf<RTCRtpCodecParameters>(),
            headerExtensions = mutableListOf<RTCRtpHeaderExtensionParameters>(),
            rtcp = RTCRtcpParameters(),
            encodings = mutableListOf<RtpEncoding>()
        )
        // Only the first codec of the given kind is used.
        run firstCodec@{
            extendedRtpCapabilities.codecs?.forEach {
                if (it.kind != kind) {
                    return@forEach
                }
                val codec = RTCRtpCodecParameters(

                    mimeType = it.mimeType,
                    payloadType = it.localPayloadType ?: 0,
                    clockRate = it.clockRate,
                    channels = it.channels,
                    rtcpFeedback = it.rtcpFeedback,
                    parameters = it.localParameters
                )
                params.codecs.add(codec)

                // Add RTX codec if present.
                if (it.localRtxPayloadType != null) {
                    params.codecs.add(
                        RTCRtpCodecParameters(

                            mimeType = it.kind + "/rtx",
                            payloadType = it.localRtxPayloadType ?: 0,
                            clockRate = it.clockRate,
                            name = "rtx",
                            parameters = mutableMapOf<String, Any?>("apt" to (it.localPayloadType ?: 0)),
                        )
                    )
                }
                // Leaving the run label ends the whole forEach, so later codecs of the same kind
                // are never added.
                return@firstCodec
            }
        }

        // Kept extensions must allow sending and either have no kind or match the requested kind;
        // a missing send id becomes 0 and a missing uri an empty string.
        extendedRtpCapabilities.headerExtensions?.forEach {

            // Ignore RTP extensions not valid for sending.
            if (!(it.direction == "sendrecv" || it.direction == "sendonly")) {
                return@forEach
            }
            // TODO: Ignore MID RTP extensions not sending RTP.
            if (!(it.kind == null || it.kind == kind)) {
                return@forEach
            }

            val ext = RTCRtpHeaderExtensionParameters(

                id = it.sendId ?: 0,
                uri = it.uri ?: ""
            )
            params.headerExtensions.add(ext)

        }

        return params
    }

    /**
     * Same selection as getSendingRtpParameters, except that codec parameters come from the remote
     * side and the RTX entry carries no name; afterwards RTCP feedback is reduced to one
     * congestion-control scheme.
     */
    fun getSendingRemoteRtpParameters(
        kind: String,
        extendedRtpCapabilities: RTCExtendedRtpCapabilities
    ): RTCRtpParameters {

        val params = RTCRtpParameters(
            codecs = mutableListOf<RTCRtpCodecParameters>(),
            headerExtensions = mutableListOf<RTCRtpHeaderExtensionParameters>(),
            rtcp = RTCRtcpParameters(),
            encodings = mutableListOf<RtpEncoding>()
        )
        // Only the first codec of the given kind is used.
        run firstCodec@{
            extendedRtpCapabilities.codecs?.forEach {
                if (it.kind != kind) {
                    return@forEach
                }
                val codec = RTCRtpCodecParameters(
                    mimeType = it.mimeType,
                    payloadType = it.localPayloadType ?: 0,
                    clockRate = it.clockRate,
                    channels = it.channels,
                    rtcpFeedback = it.rtcpFeedback,
                    parameters = it.remoteParameters
                )

                params.codecs.add(codec)


                // Add RTX codec if present.
                if (it.localRtxPayloadType != null) {
                    params.codecs.add(
                        RTCRtpCodecParameters(
                            mimeType = it.kind + "/rtx",
                            payloadType = it.localRtxPayloadType ?: 0,
                            parameters = mutableMapOf("apt" to (it.localPayloadType ?: 0)),
                            clockRate = it.clockRate
                        )
                    )
                }
                return@firstCodec

            }
        }

        extendedRtpCapabilities.headerExtensions?.forEach {
            // Ignore RTP extensions not valid for sending.
            if (!(it.direction == "sendrecv" || it.direction == "sendonly")) {
                return@forEach
            }

            if (!(it.kind == null || it.kind == kind)) {
                return@forEach
            }

            val ext = RTCRtpHeaderExtensionParameters(
                id = it.sendId ?: 0,
                uri = it.uri ?: ""
            )
            params.headerExtensions.add(ext)

        }

        // Reduce codecs' RTCP feedback. Use Transport-CC if available, REMB otherwise.
        if (params.headerExtensions.any({ it.uri == "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01" })
        ) {
            params.codecs.forEach {
                it.rtcpFeedback = it.rtcpFeedback.filter { it.type != "goog-remb" }
            }
        } else if (params.headerExtensions.any({ it.uri == "http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time" })
        ) {
            params.codecs.forEach {
                it.rtcpFeedback = it.rtcpFeedback.filter { it.type != "transport-cc" }
            }
        } else {
            params.codecs.forEach {
                it.rtcpFeedback =
                    it.rtcpFeedback.filter { it.type != "goog-remb" && it.type != "transport-cc" }
            }
        }
        return params

    }

    /**
     * Returns the remote codecs whose payload types are mandatory but not supported.
     *
     * @throws Exception if a mandatory payload type is not found in the remote codecs.
     */
    @Throws(Throwable::class)
    fun getUnsupportedCodecs(



        remoteCaps:RTCRtpCapabilities, mandatoryCodecPayloadTypes:List<Int>?, extendedRtpCapabilities:RTCExtendedRtpCapabilities): List<RTCRtpCodecCapability> {
        // A null list means nothing is mandatory, so no codec is reported and nothing is thrown.
        if (mandatoryCodecPayloadTypes == null) return emptyList()
        val unsupportedCodecs = mutableListOf<RTCRtpCodecCapability>()
        val remoteCodecs = remoteCaps.codecs
        val supportedCodecs = extendedRtpCapabilities.codecs
        mandatoryCodecPayloadTypes.forEach(){ pt ->
            val hasSupportedCodecs = supportedCodecs?.let {
                it.any() { supportedCodec->
                    supportedCodec.remotePayloadType == pt
                }
            }
            // A pt counts as unsupported only when the extended codec list exists and none of its
            // entries carry that remote payload type; with a null list every pt is skipped.
            if (hasSupportedCodecs != null && hasSupportedCodecs ==false) {
                val unsupportedCodec =
                    remoteCodecs.firstOrNull({ codec -> codec.preferredPayloadType == pt })
                // Example: mandatory [100] with no extended codec at remote pt 100 returns the
                // remote codec with preferredPayloadType 100, or throws if the remote caps have
                // none.
                if (unsupportedCodec != null) {
                    unsupportedCodecs.add(unsupportedCodec)
                } else {
                    throw Exception("mandatory codec PT ${pt} not found in remote codecs")
                }
            }

        }
        return unsupportedCodecs
    }



    /**
     * Sending is possible when at least one paired codec exists for the kind; a null codec list
     * yields false.
     */
    fun canSend(kind: String, extendedRtpCapabilities: RTCExtendedRtpCapabilities): Boolean {
        return extendedRtpCapabilities.codecs?.any {
            it.kind == kind
        } ?: false
    }
    fun canReceive(rtpParameters: RTCRtpParameters, extendedRtpCapabilities: RTCExtendedRtpCapabilities): Boolean {
        // Only the first codec of the parameters is checked, and it must match a paired codec by
        // remote payload type; an empty codec list can never be received.
        if (rtpParameters.codecs.isEmpty()) {
            return false
        }
        val firstMediaCodec =rtpParameters.codecs[0]
        return extendedRtpCapabilities.codecs?.any {
            it.remotePayloadType == firstMediaCodec.payloadType
        } ?: false
    }

    /**
     * Codecs match on case-insensitive mime type and clock rate, then on channels for audio,
     * packetization-mode for H264 and, in strict mode, profile-id for VP9; other mime types need
     * nothing more.
     */
    fun matchCodecs(aCodec: RTCRtpCodecCapability, bCodec:RTCRtpCodecCapability, strict: Boolean, modify: Boolean): Boolean {
        val aMimeType = aCodec.mimeType!!.lowercase()
        val bMimeType = bCodec.mimeType!!.lowercase()
        if (aMimeType != bMimeType) {
            return false
        }
        // Clock rates are compared as text, so two null rates are equal and values of different
        // numeric types with the same printed form also match.
        if (aCodec.clockRate.toString() != bCodec.clockRate.toString()) {
            return false
        }
        logger.debug(" aCodec.channels = ${aCodec.channels}  bCodec.channels = ${bCodec.channels}")
        if (Regex("^audio/.+$", setOf(RegexOption.IGNORE_CASE)).containsMatchIn(aMimeType)) {
            // An absent channel count is treated as mono, so null and 1 are equal; otherwise
            // counts must be identical, e.g. 2 versus null fails.
            if ((aCodec.channels == null || aCodec.channels == 1) &&
                (bCodec.channels == null || bCodec.channels == 1)) {
                // OK
            } else if (aCodec.channels != bCodec.channels) {
                return false
            }
        }

        // Match H264 parameters.
        if (aMimeType == "video/h264") {
            // A missing packetization-mode counts as 0; the comparison is on the raw values, so
            // Int 1 and Double 1.0 would differ.
            val aPacketizationMode = aCodec.parameters?.get("packetization-mode") ?: 0
            val bPacketizationMode = bCodec.parameters?.get("packetization-mode") ?: 0


            if (aPacketizationMode != bPacketizationMode) {
                return false
            }
        } else if (aMimeType == "video/vp9") {
            if (strict) {
                // In strict mode both codecs must carry a parameters map, since the non-null
                // assertion throws otherwise; a missing profile-id on both sides counts as a
                // match.
                val aProfileId = aCodec.parameters!!.get("profile-id")
                val bProfileId = bCodec.parameters!!.get("profile-id")
                if (aProfileId != bProfileId) {
                    return false
                }
            }
        }
        return true
    }

    fun matchHeaderExtensions(aExt: RTCRtpHeaderExtensionCapability, bExt:RTCRtpHeaderExtensionCapability): Boolean {
        // Kinds are compared only when both are set, so an extension without a kind matches either
        // audio or video with the same uri.
        if (aExt.kind != null && bExt.kind != null && aExt.kind != bExt.kind) {
            return false
        }
        return aExt.uri == bExt.uri
    }

    /**
     * The result keeps codecA's order but stores codecB's matching entries; type and parameter
     * must both be equal, e.g. A [nack, nack pli] and B [nack pli] give [nack pli].
     */
    fun reduceRtcpFeedback(codecA: RTCRtpCodecCapability, codecB: RTCRtpCodecCapability): MutableList<RtcpFeedback> {
        val reducedRtcpFeedback = mutableListOf<RtcpFeedback>()
        codecA.rtcpFeedback?.forEach() {aFb->
            val match = codecB.rtcpFeedback?.firstOrNull { it.type == aFb.type && it.parameter == aFb.parameter }
            if (match != null) {
                reducedRtcpFeedback.add(match)
            }
        }
        return reducedRtcpFeedback
    }


}
