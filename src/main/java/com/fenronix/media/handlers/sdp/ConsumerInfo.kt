package com.fenronix.media.handlers.sdp

/**
 * One consumer track's SDP values. ssrc and rtxSsrc are Long because SSRCs are unsigned 32-bit and
 * overflow Int.
 */
data class ConsumerInfo(

    /**
     * is video or audio
     */
    var kind: String,

    /**
     * producer uuid
     */
    var streamId: String,

    /**
     * etc video0
     */
    var trackId: String,

    /**
     * stream id
     *
     */
    var ssrc: Long,

    var cname: String,

    var mid: String = "",

    /**
     * if closed
     *
     */
    var closed: Boolean = false,

    /**
     * rtx
     */
    var rtxSsrc: Long? = 0,

    )
