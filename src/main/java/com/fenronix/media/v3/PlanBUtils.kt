/*
 * Works on Plan B style m-sections, where one section carries several tracks told apart by a=ssrc
 * msid lines whose value is "streamId trackId". getRtpEncodings reads a track's SSRCs and pairs
 * each with an RTX SSRC from FID groups, giving one RtpEncoding per media SSRC. addLegacySimulcast
 * rewrites the section in place: it adds a SIM group of consecutive SSRCs starting at the track's
 * SSRC, cname and msid lines for each, and matching consecutive RTX SSRCs linked by FID groups.
 */
package com.fenronix.media.v3

import com.dingsoft.sdptransform.MediaAttributes
import com.dingsoft.sdptransform.SessionDescription
import org.webrtc.MediaStreamTrack

object PlanBUtils {



    /**
     * Throws if no msid line names the track; otherwise every SSRC found becomes an encoding, with
     * RTX attached when an FID group starts with that SSRC.
     */
    fun getRtpEncodings(offerMediaObject: SessionDescription.Media, track: MediaStreamTrack): List<RtpEncoding> {
        val ssrcs = hashSetOf<Long>()
        var firstSsrc: Long? = null
        offerMediaObject.ssrcs?.forEach { line ->
            if (line.attribute != "msid") return@forEach
            // The value is split on a single space and index 1 is taken as the track id, so a
            // value without a space throws.
            val trackID = line.value!!.split(" ")[1]
            if (trackID == track.id()) {
                val ssrc = line.id
                ssrcs.add(ssrc)
                if (firstSsrc == null) {
                    firstSsrc = ssrc
                }
            }
        }
        if (ssrcs.size == 0) {
            throw Exception("a=ssrc line with msid information not found [track.id:${track.id()}]")
        }

        val ssrcToRtxSsrc = hashMapOf<Long, Long?>()

        offerMediaObject.ssrcGroups?.forEach { line ->
            if (line.semantics != "FID") return@forEach
            val ssrcGroup = line.ssrcs.split(Regex("\\s+"))
            val ssrc = ssrcGroup[0].toLong()
            val rtxSsrc = ssrcGroup[1].toLong()
            // An FID group lists the media SSRC, then the RTX SSRC. Removing both from the set
            // leaves only SSRCs without a group, so an RTX SSRC that also has this track's msid
            // line does not become an encoding of its own.
            if (ssrcs.contains(ssrc)) {
                ssrcs.remove(ssrc)
                ssrcs.remove(rtxSsrc)
                ssrcToRtxSsrc[ssrc] = rtxSsrc
            }
        }

        // SSRCs without an FID group get an encoding without RTX
        for (ssrc in ssrcs) {
            ssrcToRtxSsrc[ssrc] = null
        }

        val encodings = mutableListOf<RtpEncoding>()

        ssrcToRtxSsrc.forEach { (ssrc, rtxSsrc) ->

            val encoding = RtpEncoding(ssrc = ssrc)
            if (rtxSsrc != null) {
                // The RTX map holds the RTX SSRC under "ssrc", where the offer section reads it.
                encoding.rtx = mutableMapOf("ssrc" to rtxSsrc)
            }

            encodings.add(encoding)
        }
        return encodings

    }

    /**
     * @param offerMediaObject 要添加 simulcast 的 media 段
     * @param track 添加的track
     * @param numStreams 需要多大的stream 会根据这个numStreams 添加对应的 ssrc rtx ssrc
     */
    fun addLegacySimulcast(
        offerMediaObject: SessionDescription.Media,
        track: MediaStreamTrack,
        numStreams: Int
    ) {
        // Rejects values below 2, since simulcast needs at least two streams.
        if (numStreams <= 1) {
            throw Exception("numStreams must be greater than 1")
        }

        var firstSsrc: Long? = null
        var streamId: String? = null

        var ssrcMsidLine: MediaAttributes.Ssrc? = null
        // Only the first msid line for the track is used: its SSRC is the base for the new SSRCs,
        // and its stream id is reused in every new msid line.
        for (line in offerMediaObject.ssrcs!!) {
            if (line.attribute != "msid") continue
            val trackId = line.value!!.split(" ")[1]
            if (trackId == track.id()) {
                firstSsrc = line.id
                streamId = line.value!!.split(" ")[0]
                ssrcMsidLine = line
                break
            }
        }

        if (ssrcMsidLine == null) {
            throw Exception("a=ssrc line with msid information not found")
        }

        val trackId = ssrcMsidLine!!.value!!.split(" ")[1]

        // Get the SSRC.
        val ssrc = firstSsrc

        // Get the RTX SSRC.
        var firstRtxSsrc: Long? = null
        for (line in offerMediaObject.ssrcGroups ?: emptyList<MediaAttributes.SsrcGroup>()) {
            if (line.semantics != "FID") continue
            val ssrcGroup = line.ssrcs.split(Regex("\\s+"))
            val groupSsrc = ssrcGroup[0].toLong()
            // Only the FID group whose first SSRC is this track's SSRC gives the RTX base. Without
            // one, no RTX SSRCs are added.
            if (ssrc == null || groupSsrc != ssrc) continue
            firstRtxSsrc = ssrcGroup[1].toLong()
            break
        }

        // Get the CNAME.
        var ssrcCnameLine: MediaAttributes.Ssrc? = null
        // The cname is looked up for the base SSRC only and then copied onto every new SSRC and
        // RTX SSRC.
        for (line in offerMediaObject.ssrcs!!) {
            if (line.attribute == "cname") {
                val id = line.id
                if (ssrc != null && id == ssrc) {
                    ssrcCnameLine = line
                    break
                }
            }
        }

        if (ssrcCnameLine == null) {
            throw Exception("a=ssrc line with cname information not found trackid:${trackId}")
        }

        val cname = ssrcCnameLine.value

        val newSsrcs = mutableListOf<Long>()
        val newRtxSsrcs = mutableListOf<Long>()

        if (numStreams > 0 && numStreams >= 0) {
            // i starts at 0, so the first new SSRC is the base itself. With base 1000, RTX base
            // 2000 and numStreams 3, newSsrcs is 1000, 1001, 1002 and newRtxSsrcs is 2000, 2001,
            // 2002. Without an RTX base, newRtxSsrcs stays empty.
            for (i in 0 until numStreams) {
                newSsrcs.add((ssrc!! + i))
                firstRtxSsrc?.let { newRtxSsrcs.add(it + i) }
            }
        }


        // A section without ssrc-group lines has a null list, so one is created before the SIM and
        // FID groups are appended.
        if (offerMediaObject.ssrcGroups == null) {
            offerMediaObject.ssrcGroups = mutableListOf()
        }
        if (offerMediaObject.ssrcs == null) {
            offerMediaObject.ssrcs = mutableListOf()
        }

        // The group value is the new SSRCs joined by spaces, e.g. "1000 1001 1002".
        offerMediaObject.ssrcGroups!!.add(
            MediaAttributes.SsrcGroup(
                semantics = "SIM",
                ssrcs = newSsrcs.joinToString(" ")
            )
        )


        // Each new SSRC gets a cname line and an msid line with the base track's stream id and
        // track id. This includes the base SSRC, so its two lines are appended again.
        newSsrcs.forEach { ssrc ->
            offerMediaObject.ssrcs!!.add(
                MediaAttributes.Ssrc(
                    id = ssrc,
                    attribute = "cname",
                    value = cname
                )
            )

            offerMediaObject.ssrcs!!.add(
                MediaAttributes.Ssrc(
                    id = ssrc,
                    attribute = "msid",
                    value = "${streamId} $trackId"
                )
            )
        }

        // RTX SSRCs are paired with media SSRCs by index. Each RTX SSRC gets the same cname and
        // msid lines, plus an FID group such as "1001 2001".
        newRtxSsrcs.forEachIndexed { index, rtxSsrc ->
            val ssrc = newSsrcs[index]

            offerMediaObject.ssrcs!!.add(
                MediaAttributes.Ssrc(
                    id = rtxSsrc,
                    attribute = "cname",
                    value = cname
                )
            )
            offerMediaObject.ssrcs!!.add(
                MediaAttributes.Ssrc(
                    id = rtxSsrc,
                    attribute = "msid",
                    value = "${streamId} $trackId"
                )
            )
            offerMediaObject.ssrcGroups!!.add(
                MediaAttributes.SsrcGroup(
                    semantics = "FID",
                    ssrcs = "${ssrc} ${rtxSsrc}"
                )
            )

        }
    }


}
