/*
 * Pulls plain-transport data from a parsed SDP: both methods pick the first m-section whose type
 * equals the kind, one reading its address, IP version and port, the other its first SSRC.
 */
package com.fenronix.media.v3

import com.dingsoft.sdptransform.SessionDescription

object PlainRtpUtils {

    fun extractPlainRtpParameters(sdpObject: SessionDescription, kind: String): PlainRtpParameters {
        val mediaObject = sdpObject.media?.find { it.type == kind } ?: throw Exception("m=$kind section not found")
        // A media-level connection line wins over the session-level one; with neither, the !!
        // throws.
        val connectionObject = (if (mediaObject.connection != null) mediaObject.connection else sdpObject.connection)!!
        val ip = connectionObject.ip
        val ipVersion = connectionObject.version
        val port = mediaObject.port
        return PlainRtpParameters(ip, port,ipVersion)
    }


    fun getRtpEncodings(sdpObject: SessionDescription, kind: String): List<Long> {
        val offerMediaObject = sdpObject.media?.find { it.type == kind } ?: throw Exception("m=$kind section not found")
        val ssrc = offerMediaObject.ssrcs?.get(0)?.id
        return if (ssrc != null) {
            mutableListOf(ssrc)
        } else {
            mutableListOf()
        }
    }

}
