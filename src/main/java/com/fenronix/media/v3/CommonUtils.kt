package com.fenronix.media.v3

import com.fenronix.media.Logger
import com.dingsoft.sdptransform.MediaAttributes
import com.dingsoft.sdptransform.SdpTransform
import com.dingsoft.sdptransform.SessionDescription

/**
  ```
   v=
   o=
   s=
   c=
   a=group:BUNDLE 0 1
   a=msid-semantic: WMS
   
   m=audio  97 103 104 9 0 8 106 105 13 110 112 113 126
   c=IN IP4 203.0.113.10
   a=rtcp:9 IN IP4 0.0.0.0
   a=ice-ufrag:<ice-ufrag>
   a=ice-pwd:<ice-pwd>
   a=ice-options:renomination
   a=candidate:1498772439 1 udp 2122260223 192.168.2.118 56633 typ host generation 0
   a=candidate:1778239966 1 udp 2122194687 192.168.123.215 56634 typ host generation 0
   a=candidate:172355190 1 udp 1686052607 203.0.113.10 56630 typ srflx raddr 192.168.2.118 rport 56630 generation 0
   a=candidate:926330163 1 tcp 1518214911 192.168.2.118 9 typ host tcptype active generation 0
   a=candidate:1861112238 1 tcp 1518149375 192.168.123.215 9 typ host tcptype active generation 0
   a=candidate:1469395403 1 tcp 1518082559 203.0.113.10 9 typ srflx raddr 192.168.2.118 rport 9 tcptype active generation 0
   a=end-of-candidates
   a=fingerprint:sha-256 C7:73:8E:A9:A2:66:38:E3:D2:F4:88:4A:D1:80:94:5E:0A:1B:C0:05:CC:D8:E4:12:3C:93:FA:FF:14:61:94:FD
   a=setup:active
   a=mid:0
   a=sendrecv
   a=rtcp-mux
   a=rtpmap:97 red/48000/2
   a=fmtp:97 111/111
   a=rtpmap:103 ISAC/16000
   a=rtpmap:104 ISAC/32000
   a=rtpmap:9 G722/8000
   a=rtpmap:0 PCMU/8000
   a=rtpmap:8 PCMA/8000
   a=rtpmap:106 CN/32000
   a=rtpmap:105 CN/16000
   a=rtpmap:13 CN/8000
   a=rtpmap:110 telephone-event/48000
   a=rtpmap:112 telephone-event/32000
   a=rtpmap:113 telephone-event/16000
   a=rtpmap:126 telephone-event/8000
   a=ssrc-group:SIM 5649 5753
   a=ssrc:5289 cname:Vr+gAGPCjPzA3lzd
   a=ssrc:5289 msid:- 08cfc1c9-98d4-4286-af94-db68648cec76 
   a=ssrc:5753 cname:Vr+gAGPCjPzA3lzd
   a=ssrc:5753 msid:- 08cfc1c9-98d4-4286-af94-db68648cec76
   a=ssrc:5649 cname:Vr+gAGPCjPzA3lzd
   a=ssrc:5649 msid:- 08cfc1c9-98d4-4286-af94-db68648cec76
   ```
 */
object CommonUtils {
    private val logger = Logger("CommonUtils")

    /**
     * 根据SDP信息(SessionDescription)中的音视频媒体信息(RTP)提取媒体RTP能力
     */
    fun extractRtpCapabilities(sdpObj: SessionDescription): RTCRtpCapabilities {

        // 所有音视频RTP Codecs
        val codecsMap = HashMap<String, RTCRtpCodecCapability>()

        // 音视频属性扩展
        val headerExtensions = ArrayList<RTCRtpHeaderExtensionCapability>()

        // 是否已扫描过了
        var gotAudio = false
        // Only the first audio and the first video m= section are read; later sections of the same
        // kind are skipped, so their codecs and header extensions never reach the result.
        var gotVideo = false

        // 查询所有音视频媒体section
        for (m in sdpObj.media) {
            // A media section without a type throws here rather than being skipped.
            val kind = m.type!!

            // 扫描每种类型邓只扫描一个
            if (kind == "audio") {
                if (gotAudio) {
                    continue
                }
                gotAudio = true
            } else if (kind == "video") {
                if (gotVideo) {
                    continue
                }
                gotVideo = true
            } else {
                continue
            }

            // 获取 RTP 码率参数
            //```sdp
            //    a=rtpmap:97 red/48000/2
            //    a=fmtp:97 111/111
            //```
            //rtp:[MediaAttributes.Rtp(payload=97, codec=red, rate=48000, encoding=2),]
            //fmtp:[MediaAttributes.Fmtp(payload=97, config=111/111),]
            //rtcpFb:[MediaAttributes.RtcpFb(payload=97, type=ack, subtype=rpsi),...]
            //value:2
            val rtpList = m.rtp
            // A section with no rtpmap lines adds no codecs, but its fmtp, rtcp-fb and extmap
            // lines are still read below.
            if (!rtpList.isNullOrEmpty()) {
                for (rtp in rtpList) {
                    // The kind is prefixed to the codec name, so "a=rtpmap:97 red/48000/2" in an
                    // audio section gives mimeType "audio/red", channels 2 and clockRate 48000.
                    val mimeType = kind + "/" + rtp.codec

                    val codec = RTCRtpCodecCapability(
                        channels = rtp.encoding?.toIntOrNull(),
                        clockRate = rtp.rate,
                        mimeType = mimeType,
                        preferredPayloadType = rtp.payload,
                        rtcpFeedback = ArrayList(),
                        kind = kind
                    )

                    // Video codecs have no channels; audio defaults to 1.
                    if (codec.kind != "audio") {
                        // Video codecs never carry a channel count, even when the rtpmap line has
                        // an encoding field.
                        codec.channels = null
                    } else if (codec.channels == null) {
                        // Audio with no encoding field, such as "PCMU/8000", defaults to 1
                        // channel.
                        codec.channels = 1
                    }
                    // Add codec.
                    codecsMap[codec.preferredPayloadType.toString()] = codec
                }
            }

            // 获取 fmtp 参数
            val fmtpList = m.fmtp
            if (!fmtpList.isNullOrEmpty()) {
                for (fmtp in fmtpList) {
                    val parameters = SdpTransform().parseParams(fmtp.config)
                    // An fmtp line whose payload has no matching rtpmap is dropped, and a second
                    // fmtp for the same payload replaces the earlier parameters.
                    codecsMap[fmtp.payload.toString()]?.let {
                        it.parameters = parameters
                    }
                }
            }

            // 获取 RTCP Feedback
            val fbList = m.rtcpFb
            if (!fbList.isNullOrEmpty()) {
                for (fb in fbList) {
                    // The rtcp-fb payload is used directly as the map key, so a wildcard payload
                    // such as "*" matches no codec and is ignored.
                    codecsMap[fb.payload]?.let {
                        it.rtcpFeedback?.add(RtcpFeedback(fb.type, fb.subtype))
                    }
                }
            }

            //```sdp
            //    a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level
            //    a=extmap:2 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time
            //    a=extmap:3 http://www.webrtc.org/experiments/rtp-hdrext/transport-wide-cc-extensions-01
            //    a=extmap:4 urn:ietf:params:rtp-hdrext:sdes:mid
            //    a=extmap:5 urn:ietf:params:rtp-hdrext:sdes:rtp-stream-id
            //    a=extmap:6 urn:ietf:params:rtp-hdrext:sdes:repaired-rtp-stream-id
            //    a=extmap:7 urn:3gpp:video-orientation
            //    a=extmap:8 urn:ietf:params:rtp-hdrext:toffset
            //    a=extmap:9 http://www.webrtc.org/experiments/rtp-hdrext/playout-delay
            //    a=extmap:10 http://www.webrtc.org/experiments/rtp-hdrext/video-content-type
            //    a=extmap:11 http://www.webrtc.org/experiments/rtp-hdrext/video-timing
            //    a=extmap:12 http://tools.ietf.org/html/draft-ietf-avtext-framemarking-07
            //    a=extmap:13 http://www.webrtc.org/experiments/rtp-hdrext/color-space
            //    a=extmap:14 urn:ietf:params:rtp-hdrext:encrypt
            //    a=extmap:15 http://www.webrtc.org/experiments/rtp-hdrext/video-layers-allocation00
            //```
            val extList = m.ext
            if (!extList.isNullOrEmpty()) {
                for (ext in extList) {
                    val uri = ext.uri
                    val value = ext.value
                    headerExtensions.add(
                        RTCRtpHeaderExtensionCapability(uri, kind, value)
                    )
                }
            }
        }
        // The codec order follows HashMap iteration, not SDP order.
        return RTCRtpCapabilities(codecsMap.values, headerExtensions)
    }

    /**
     * 从 SDP 中提取 DTLS 参数
     */
    fun extractDtlsParameters(sdpObj: SessionDescription): RTCDtlsParameters {

        // 获取第一个激活的 Media，ice-ufrag 不为空且端口不为 0
        val media = getFirstActiveMediaSection(sdpObj)

        // 获取证书指纹
        val fingerprint = media?.fingerprint ?: sdpObj.fingerprint
        val setup = media?.setup
        // An SDP setup of "active" means this side opens the DTLS connection, so it maps to
        // client; "actpass", a missing value or no active section all map to auto.
        val role = when (setup) {
            "active" -> RTCDtlsRole.client
            "passive" -> RTCDtlsRole.server
            else -> RTCDtlsRole.auto
        }

        val dtlsParameters = RTCDtlsParameters(
            role = role.name
        ).also {
            // A fingerprint entry is always added, even when both algorithm and value are null.
            val fingerprint = RTCDtlsFingerprint(
                algorithm = fingerprint?.type,
                value = fingerprint?.hash
            )
            it.fingerprints = arrayListOf(fingerprint)
        }

        return dtlsParameters
    }

    /**
     * 获取第一个激活的 Media，ice-ufrag 不为空且端口不为 0
     */
    fun getFirstActiveMediaSection(sdpObj: SessionDescription): SessionDescription.Media? {
        val mediaList = sdpObj.media
        if (mediaList.isNotEmpty()) {
            // A port of 0 marks a rejected or disabled m= section; a missing ice-ufrag also
            // disqualifies a section.
            return mediaList.firstOrNull { it.iceUfrag != null && it.port != 0 }
        }
        return null
    }

    /**
     * 解析分层模式 S1T1 or L1T3
     */
    fun parseScalabilityMode(scalabilityMode: String?): ScalabilityMode {
        // Each layer count is one or two digits with no leading zero, so "L1T3" gives 1 spatial
        // and 3 temporal layers, while "L0T1" or "L1T100" do not match.
        val ScalabilityModeRegex = Regex("^[LS]([1-9]\\d{0,1})T([1-9]\\d{0,1})(?!\\d)")
        val match = ScalabilityModeRegex.find(scalabilityMode ?: "")
        match?.let {
            // 空间层
            val spatialLayers = match.groupValues[1].toInt()
            // 时间层
            val temporalLayers = match.groupValues[2].toInt()
            return ScalabilityMode(spatialLayers, temporalLayers)
        }
        // A null, empty or unmatched mode falls back to one spatial and one temporal layer.
        return ScalabilityMode(1, 1)
    }

    /**
     * 获取 SSRC 的 cname
     */
    fun getCname(offerMediaObject: SessionDescription.Media): String {
        val ssrcs = offerMediaObject.ssrcs ?: return ""

        // The first cname attribute across all SSRC lines is used; a section without SSRC lines or
        // without a cname gives an empty string.
        val ssrcCnameLine = ssrcs.firstOrNull { it.attribute == "cname" } ?: return ""
        return ssrcCnameLine.value!!
    }

    /**
     * Apply codec parameters in the given SDP m= section answerMediaObject
     * according to the given rtpParameters.
     */
    fun applyCodecParameters(
        offerRtpParameters: RTCRtpParameters,
        answerMediaObject: SessionDescription.Media
    ) {
        for (codec in offerRtpParameters.codecs) {
            // Only Opus is handled; every other codec leaves the answer section unchanged.
            val mimeType = codec.mimeType!!.lowercase()

            when (mimeType) {
                "audio/opus" -> {

                    // An Opus codec with no rtpmap of the same payload type in the answer is
                    // skipped; a null rtp or fmtp list throws.
                    val rtp = answerMediaObject.rtp!!.firstOrNull { it.payload == codec.payloadType }
                    if (rtp != null) {
                        answerMediaObject.fmtp = answerMediaObject.fmtp!!
                        var fmtp =
                            answerMediaObject.fmtp!!.firstOrNull { it.payload == codec.payloadType }

                        if (fmtp == null) {
                            // When the answer has no fmtp line for Opus, an empty one is added so
                            // the stereo parameter can still be written.
                            fmtp = MediaAttributes.Fmtp(codec.payloadType, "")
                            answerMediaObject.fmtp!!.add(fmtp)
                        }

                        val parameters =
                            SdpTransform().parseParams(fmtp.config)

                        when (mimeType) {
                            "audio/opus" -> {
                                logger.debug("codec.parameters = ${codec.parameters["sprop-stereo"]}")
                                val spropStereo = codec.parameters["sprop-stereo"]
                                // The answer's stereo value always mirrors the offer's
                                // sprop-stereo: a numeric value becomes an Int, and anything else,
                                // including a missing key, gives 0.
                                parameters["stereo"] = when (spropStereo) {
                                    is Double -> spropStereo.toInt()
                                    else -> 0
                                }
                            }
                        }
                        // The config is rebuilt from the parsed parameters, so every existing key
                        // is kept and stereo is added or replaced, for example
                        // "minptime=10;useinbandfec=1;stereo=1".
                        fmtp.config = ""

                        for (key in parameters.keys) {
                            if (!fmtp.config.isNullOrEmpty()) {
                                fmtp.config += ";"
                            }
                            fmtp.config += "$key=${parameters[key]}"
                        }
                    }
                }
            }
        }
    }
}
