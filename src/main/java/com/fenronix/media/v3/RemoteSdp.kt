/*
 * Builds and maintains the remote session description for a transport. The description has one
 * media section per mid and is serialised on demand. The constructor seeds the session-level
 * fields from the ICE, DTLS and optional plain-RTP parameters. send() adds answer sections and
 * receive() adds or extends offer sections, both keyed by mid in insertion order. After each
 * change, the sdpObj media list is rebuilt from the map, and the first BUNDLE group is refreshed
 * to list the mids that are still open. getSdp() must be called after these changes to get text
 * that reflects them.
 */
package com.fenronix.media.v3

import com.fenronix.media.Logger
import com.fenronix.media.utils.Utils
import com.dingsoft.sdptransform.SdpTransform
import com.dingsoft.sdptransform.SessionAttributes
import com.dingsoft.sdptransform.SessionDescription
import com.dingsoft.sdptransform.SharedAttributes

/**
 * Keeps the remote session state. The sdpObj media list is kept in the same order as the
 * mediaSections map, so the index of a section in the map is its index in the media list.
 */
class RemoteSdp (
        var iceParameters: RTCIceParameters,
        var iceCandidates: List<RTCIceCandidateDictionary>,
        var dtlsParameters: RTCDtlsParameters,
        var plainRtpParameters: PlainRtpParameters? = null,
        var planB: Boolean=false) {
    /**
     * mediaSections is created with mutableMapOf, which keeps insertion order, and several methods
     * depend on that order.
     */
    val logger = Logger("RemoteSdp")
    /**
     * Set once, to the mid of the first section ever added, and then never cleared.
     */
    var firstMid:String?=null
    var mediaSections = mutableMapOf<String,MediaSection>()
    var sdpObj = SessionDescription()
    init{

        this.sdpObj.setVersion("0");
        this.sdpObj.setOrigin(SessionDescription.Origin(
            "mediasoup-client",
            10000L,
            0,
            "IN",
            4,
            "0.0.0.0"));
        this.sdpObj.setName("-")
        this.sdpObj.setTiming(SessionDescription.Timing(0,0))
        this.sdpObj.setMedia(ArrayList())

        if (this.iceParameters.iceLite != null)
            this.sdpObj.setIcelite("ice-lite")
        this.sdpObj.setMsidSemantic(SessionAttributes.MsidSemantic("WMS", "*"))

        // fingerprints must be non-null and non-empty, because only the last entry is used; an
        // empty list would index -1 and throw.
        val numFingerprint = this.dtlsParameters.fingerprints!!.size
        this.sdpObj.setFingerprint( SharedAttributes.
                                    Fingerprint(this.dtlsParameters.fingerprints!![numFingerprint - 1].algorithm!!,
                                                this.dtlsParameters.fingerprints!![numFingerprint - 1].value!!))

        // The BUNDLE group starts with no mids and is filled in by regenerateBundleMids whenever a
        // section is added or closed.
        this.sdpObj.setGroups(mutableListOf(SessionAttributes.Group("BUNDLE", "")))

        // For plain RTP, the origin address and IP version are taken from those parameters instead
        // of the defaults set above.
        if (this.plainRtpParameters != null)
        {
            this.sdpObj.getOrigin()!!.setAddress(this.plainRtpParameters!!.ip!!)
            this.sdpObj.getOrigin()!!.setIpVer(this.plainRtpParameters!!.ipVersion!!)
        }
    }

    fun updateIceParameters(iceParameters: RTCIceParameters)
    {
        this.iceParameters = iceParameters

        // ice-lite is only ever set here, never cleared, so a later update without iceLite leaves
        // the attribute in place.
        if (this.iceParameters.iceLite != null) {
            this.sdpObj.setIcelite("ice-lite")
        }
        mediaSections.values.forEach {
            it.updateIceParameters(iceParameters)
        }
    }

    fun updateDtlsRole(role: String) {
        dtlsParameters.setRole(role)
        mediaSections.values.forEach {
            it.setDtlsRole(role)
        }
    }

    fun send(
        offerMediaObject: SessionDescription.Media,
        offerRtpParameters: RTCRtpParameters,
        answerRtpParameters: RTCRtpParameters,
        codecOptions: CodecOptions?,
        reuseMid: String="")  {
        val mediaSection: MediaSection = MediaSection.AnswerMediaSection(
                iceParameters, iceCandidates, dtlsParameters, plainRtpParameters,
                planB, offerMediaObject, offerRtpParameters, answerRtpParameters, codecOptions)

        // With a reuseMid, the new section first takes the old one's place in the map; the
        // containsKey check below then finds the new mid and replaces it again in that same
        // position.
        if (!reuseMid.isEmpty()) {
            replaceMediaSection(mediaSection, reuseMid)
        }
        if (!mediaSections.containsKey(mediaSection.getMid())) {
            addMediaSection(mediaSection)
        }
        else {
            replaceMediaSection(mediaSection)
        }
    }

    fun receive(
        mid: String,
        kind: String,
        offerRtpParameters: RTCRtpParameters,
        streamId:String,
        trackId:String) {


        if (!mediaSections.containsKey(mid)) {
            val mediaSection: MediaSection = MediaSection.OfferMediaSection(
                iceParameters, iceCandidates, dtlsParameters, plainRtpParameters,
                mid, kind, offerRtpParameters, streamId, trackId, planB)

            addMediaSection(mediaSection)
        }
        else {
            // An existing mid must belong to an OfferMediaSection, or this cast throws. The
            // existing section is extended with another stream and track rather than a new section
            // being created.
            val mediaSection: MediaSection.OfferMediaSection = mediaSections[mid] as MediaSection.OfferMediaSection

            mediaSection.planBReceive(offerRtpParameters, streamId, trackId)
            replaceMediaSection(mediaSection)
        }
    }

    private fun disableMediaSection(mid:String) {
        val mediaSection = mediaSections[mid]

        mediaSection?.disable()
    }

    /**
     * Walks the map in order and returns the index and mid of the first section that is not
     * closed. For example, with [a closed, b open] it returns (1, "b"). If every section is closed
     * or the map is empty, it returns (size, null).
     */
    fun getNextMediaSectionIdx() : Pair<Int, String?>{
        var idx = -1;
        var find:MediaSection?=null
       for (mediaSection in mediaSections.values)
        {
            idx++
            if (!mediaSection.closed()){
                find = mediaSection
                break
            }

        }
        if (find==null)
        {
            idx = mediaSections.size
        }
        return Pair(idx,find?.getMid())
    }

    fun closeMediaSection(mid:String)  {
        // The first section is only disabled, never closed, and in that case the BUNDLE group is
        // not regenerated.
        if (mid == firstMid ) {
            logger.debug("closeMediaSection() | cannot close first media section, disabling it instead [mid:$mid]")

            this.disableMediaSection(mid)
            return
        }

        val mediaSection = mediaSections[mid];

        mediaSection?.close()

        // Regenerate BUNDLE mids
        this.regenerateBundleMids()
    }


    private fun regenerateBundleMids() {
        if (this.dtlsParameters == null)
            return

        // Joins the mids of open sections with spaces. For example, with sections "0", "1" and "2"
        // where "1" is closed, the result is "0 2".
        var str =  mediaSections.values
             .filter { !it.closed() }
             .map { it.getMid() }
             .joinToString(" ")

        logger.debug("regenerateBundleMids : str = $str")

        // Replace the first group with a copy carrying the new mids
        val group = this.sdpObj.getGroups()?.get(0)
        // Only the first group is rewritten; this relies on the mutable group list set up in init.
        val newGroup = group?.copy(group.type, str)
        if (newGroup != null && this.sdpObj.getGroups() != null) {
            this.sdpObj.getGroups()!![0] = newGroup
        }
    }

    fun planBStopReceiving(
        mid: String,
        offerRtpParameters: RTCRtpParameters) {

        val mediaSection = this.mediaSections[mid] as MediaSection.OfferMediaSection

        mediaSection.planBStopReceiving(offerRtpParameters)
        this.replaceMediaSection(mediaSection)
    }

    fun getSdp() : String
    {
        // Increase our SDP version.
        val origin = sdpObj.getOrigin()!!
        // Each call raises the session version by one, so every SDP produced differs from the one
        // before, even when nothing else changed.
        origin.sessionVersion = origin.sessionVersion+1

        return SdpTransform().write(sdpObj)
    }

    fun addMediaSection(mediaSection: MediaSection)
    {
        if (this.firstMid==null)
        {
            this.firstMid = mediaSection.getMid();
        }
        // getMid() must be non-null here. The section object is appended at the end of the media
        // list, matching its position in the map.
        this.mediaSections.put(mediaSection.getMid()!!, mediaSection);
        sdpObj.getMedia().add(mediaSection.getObject())
        this.regenerateBundleMids();
    }

    /**
     * Replace a MediaSection with the same mid.
     *
     * @param newMediaSection
     * @param reuseMid - If provided, it will replace the old MediaSection
     *   with the same mid in the local SDP keeping same position.
     */
     fun replaceMediaSection(newMediaSection: MediaSection,reuseMid: String = "")
    {
        if (!reuseMid.isEmpty())
        {
            // Rebuilds the map in the same order, swapping in the new section where reuseMid
            // stood, so its index in the media list is unchanged even if its mid differs.
            val newMediaSections = linkedMapOf<String, MediaSection>()

            for (mediaSection in mediaSections.values)
            {
                if (mediaSection.getMid() == reuseMid)
                {
                    newMediaSections.put(newMediaSection.getMid() ?: "", newMediaSection)
                }
                else
                {
                    newMediaSections.put(mediaSection.getMid() ?: "", mediaSection)
                }
            }
            mediaSections = newMediaSections
            regenerateBundleMids()
        }
        else
        {
            // Putting an existing key into the insertion-ordered map keeps its position, and a new
            // key is appended at the end.
            mediaSections.put(newMediaSection.getMid() ?: "", newMediaSection)
        }

        // Update SDP object.
        sdpObj.getMedia().clear()
        // The media list is fully rebuilt from the map, so it stays in the same order as
        // mediaSections after either branch.
        sdpObj.getMedia().addAll(mediaSections.values.map { it.getObject() })
    }

    /**
     * A nested class that does not use the outer instance. It holds transport parameters, whose
     * setters log each assignment, along with a session id and version.
     */
    open class RemoteSdp_2(rtpParametersByKind: Map<String, RTCRtpParameters>) {

        val logger = Logger("RemoteSdp");

        var transportRemoteParameters: TransportRemoteIceParameters? = null
            set(value) {
                logger.debug("setTransportRemoteParameters() [transportRemoteParameters:$value]")
                field = value
            }
        var transportLocalParameters: TransportRemoteIceParameters? = null
            set(value) {
                logger.debug("setTransportLocalParameters() [transportLocalParameters:$value]")
                field = value
            }

        class SdpGlobalFields {
            /**
             * The id is random per instance and the version starts at 0.
             */
            var id: Int = Utils.randomNumber()
            var version: Int = 0
        }

        var sdpGlobalFields: SdpGlobalFields = SdpGlobalFields()


        /**
         * Update the remote ICE parameters of the transport m= section.
         *
         * @param remoteIceParameters
         */
        fun updateTransportRemoteIceParameters(remoteIceParameters: RTCIceParameters) {
            logger.debug("updateTransportRemoteIceParameters() [remoteIceParameters:$remoteIceParameters]")
            // Does nothing while transportRemoteParameters is still null.
            transportRemoteParameters?.setIceParameters(remoteIceParameters)
        }
    }
}
