/*
 * Mutable record of one consumer's kind, stream, track, SSRC, cname, mid and closed flag.
 */
package com.fenronix.media.v3

data class ConsumerInfo(
    var kind: String,
    var streamId: String,
    var trackId: String,
    var ssrc: Long,
    var cname: String,
    var mid: String = "",
    var closed: Boolean = false,
    var rtxSsrc: Long? = 0
)
