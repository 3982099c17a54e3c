package com.fenronix.media.v3

import com.dingsoft.sdptransform.MediaAttributes
import com.dingsoft.sdptransform.SessionDescription

/**
 * Unified-plan counterpart of PlanBUtils: one m-section carries one track.
 */
object UnifiedPlanUtils {

    /** One encoding per sending SSRC of the section, with its RTX SSRC (FID group) if any. */
    fun getRtpEncodings(offerMediaObject: SessionDescription.Media): MutableList<RtpEncoding> {
        val ssrcs = LinkedHashSet<Long>()
        offerMediaObject.ssrcs?.forEach { ssrcs.add(it.id) }
        if (ssrcs.isEmpty()) {
            throw Exception("no a=ssrc lines found")
        }
        val ssrcToRtxSsrc = LinkedHashMap<Long, Long?>()
        offerMediaObject.ssrcGroups?.forEach { line ->
            if (line.semantics != "FID") return@forEach
            val group = line.ssrcs.split(Regex("\\s+"))
            val ssrc = group[0].toLong()
            val rtxSsrc = group[1].toLong()
            if (ssrcs.contains(ssrc)) {
                ssrcs.remove(ssrc)
                ssrcs.remove(rtxSsrc)
                ssrcToRtxSsrc[ssrc] = rtxSsrc
            }
        }
        for (ssrc in ssrcs) {
            ssrcToRtxSsrc[ssrc] = null
        }
        return ssrcToRtxSsrc.map { (ssrc, rtxSsrc) ->
            RtpEncoding(ssrc = ssrc, rtx = if (rtxSsrc != null) mutableMapOf("ssrc" to rtxSsrc) else null)
        }.toMutableList()
    }

    /**
     * Rewrites the section to send numStreams simulcast streams: consecutive SSRCs from the
     * track's first SSRC (and RTX SSRC), one SIM group and one FID group per stream.
     */
    fun addLegacySimulcast(offerMediaObject: SessionDescription.Media, numStreams: Int) {
        if (numStreams <= 1) {
            throw Exception("numStreams must be greater than 1")
        }
        val ssrcMsidLine = offerMediaObject.ssrcs?.firstOrNull { it.attribute == "msid" }
            ?: throw Exception("a=ssrc line with msid information not found")
        val msid = ssrcMsidLine.value!!
        val firstSsrc = ssrcMsidLine.id
        var firstRtxSsrc: Long? = null
        offerMediaObject.ssrcGroups?.firstOrNull {
            it.semantics == "FID" && it.ssrcs.split(Regex("\\s+"))[0].toLong() == firstSsrc
        }?.let { firstRtxSsrc = it.ssrcs.split(Regex("\\s+"))[1].toLong() }
        val cname = offerMediaObject.ssrcs.firstOrNull { it.attribute == "cname" }?.value
            ?: throw Exception("a=ssrc line with cname information not found")

        val ssrcs = (0 until numStreams).map { firstSsrc + it }
        val rtxSsrcs = firstRtxSsrc?.let { rtx -> (0 until numStreams).map { rtx + it } } ?: emptyList()

        offerMediaObject.ssrcGroups = mutableListOf(MediaAttributes.SsrcGroup("SIM", ssrcs.joinToString(" ")))
        offerMediaObject.ssrcs = mutableListOf()
        for (ssrc in ssrcs) {
            offerMediaObject.ssrcs.add(MediaAttributes.Ssrc(ssrc, "cname", cname))
            offerMediaObject.ssrcs.add(MediaAttributes.Ssrc(ssrc, "msid", msid))
        }
        rtxSsrcs.forEachIndexed { i, rtxSsrc ->
            offerMediaObject.ssrcs.add(MediaAttributes.Ssrc(rtxSsrc, "cname", cname))
            offerMediaObject.ssrcs.add(MediaAttributes.Ssrc(rtxSsrc, "msid", msid))
            offerMediaObject.ssrcGroups.add(MediaAttributes.SsrcGroup("FID", "${ssrcs[i]} $rtxSsrc"))
        }
    }
}
