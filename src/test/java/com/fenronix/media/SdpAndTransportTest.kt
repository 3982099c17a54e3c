package com.fenronix.media

import android.hardware.Camera
import com.dingsoft.sdptransform.SdpTransform
import com.fenronix.media.handlers.KHBLib
import com.fenronix.media.handlers.webRtc.CLVideoModule
import com.fenronix.media.v3.CodecOptions
import com.fenronix.media.v3.CommonUtils
import com.fenronix.media.v3.Handler
import com.fenronix.media.v3.Ortc
import com.fenronix.media.v3.RTCDtlsFingerprint
import com.fenronix.media.v3.RTCDtlsParameters
import com.fenronix.media.v3.RTCIceCandidateDictionary
import com.fenronix.media.v3.RTCIceParameters
import com.fenronix.media.v3.RTCRtpCapabilities
import com.fenronix.media.v3.RemoteSdp
import com.fenronix.media.v3.RtpEncoding
import com.fenronix.media.v3.Transport
import com.fenronix.media.utils.JSONUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowCamera
import org.webrtc.MediaConstraints

@RunWith(RobolectricTestRunner::class)
class SdpAndTransportTest {
    private val fp = "sha-256 D2:FA:0E:C3:22:59:5E:14:95:69:92:3D:13:B4:84:24:2C:C2:A2:C0:3E:FD:34:8E:5E:EA:6F:AF:52:CE:E6:0F"
    private val tcc = "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01"
    private val offer = listOf(
        "v=0", "o=- 4611731400430051336 2 IN IP4 127.0.0.1", "s=-", "t=0 0", "a=msid-semantic: WMS stream1", "a=group:BUNDLE 0 1",
        "m=audio 9 UDP/TLS/RTP/SAVPF 111 0", "c=IN IP4 0.0.0.0", "a=rtpmap:111 opus/48000/2", "a=rtpmap:0 PCMU/8000",
        "a=fmtp:111 minptime=10;useinbandfec=1", "a=rtcp-fb:111 transport-cc", "a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level",
        "a=extmap:3 $tcc", "a=setup:actpass", "a=mid:0", "a=msid:stream1 audio1", "a=sendonly", "a=ice-ufrag:EsAw",
        "a=ice-pwd:P2uYro0UCOQ4zxjKXaWCBui1", "a=fingerprint:$fp",
        "a=candidate:1467250027 1 udp 2122260223 192.168.0.196 46243 typ host generation 0 network-id 1",
        "a=ice-options:trickle", "a=ssrc:1001 cname:YZcxBwerFFm6GH69", "a=ssrc:1001 msid:stream1 audio1", "a=rtcp-mux", "a=rtcp-rsize",
        "m=video 9 UDP/TLS/RTP/SAVPF 96 97", "c=IN IP4 0.0.0.0", "a=rtpmap:96 VP8/90000", "a=rtpmap:97 rtx/90000", "a=fmtp:97 apt=96",
        "a=rtcp-fb:96 goog-remb", "a=rtcp-fb:96 transport-cc", "a=rtcp-fb:96 ccm fir", "a=rtcp-fb:96 nack", "a=rtcp-fb:96 nack pli",
        "a=extmap:3 $tcc", "a=extmap:4 urn:ietf:params:rtp-hdrext:sdes:mid", "a=setup:actpass", "a=mid:1", "a=msid:stream1 video1",
        "a=sendonly", "a=ice-ufrag:EsAw", "a=ice-pwd:P2uYro0UCOQ4zxjKXaWCBui1", "a=fingerprint:$fp", "a=ice-options:trickle",
        "a=ssrc:2001 cname:YZcxBwerFFm6GH69", "a=ssrc:2001 msid:stream1 video1", "a=ssrc:2002 cname:YZcxBwerFFm6GH69",
        "a=ssrc:2002 msid:stream1 video1", "a=ssrc-group:FID 2001 2002", "a=rtcp-mux", "a=rtcp-rsize"
    ).joinToString("\r\n", postfix = "\r\n")

    /** RTP capabilities as the media server sends them */
    private val serverCaps = """{"codecs":[
        {"kind":"audio","mimeType":"audio/opus","clockRate":48000,"channels":2,"preferredPayloadType":100,
         "parameters":{"useinbandfec":1},"rtcpFeedback":[{"type":"transport-cc","parameter":""}]},
        {"kind":"video","mimeType":"video/VP8","clockRate":90000,"preferredPayloadType":101,"parameters":{},
         "rtcpFeedback":[{"type":"nack","parameter":""},{"type":"nack","parameter":"pli"},{"type":"goog-remb","parameter":""}]},
        {"kind":"video","mimeType":"video/rtx","clockRate":90000,"preferredPayloadType":102,"parameters":{"apt":101},"rtcpFeedback":[]},
        {"kind":"video","mimeType":"video/H264","clockRate":90000,"preferredPayloadType":103,"parameters":{"packetization-mode":1},"rtcpFeedback":[]}],
      "headerExtensions":[{"kind":"audio","uri":"urn:ietf:params:rtp-hdrext:ssrc-audio-level","preferredId":10},
        {"kind":"video","uri":"$tcc","preferredId":11}]}"""

    private fun remoteCaps() = JSONUtils.instance.fromJson(serverCaps, RTCRtpCapabilities::class.java)
    private val iceParameters = RTCIceParameters("srvufrag", "srvpwd", true)
    private val iceCandidates = listOf(RTCIceCandidateDictionary("udpcandidate", 1076302079, "127.0.0.1",
        RTCIceCandidateDictionary.Protocol.udp, 40000, RTCIceCandidateDictionary.Type.host))
    private fun dtlsParameters() = RTCDtlsParameters("auto", mutableListOf(RTCDtlsFingerprint("sha-256", "AB:CD:EF")))

    @Test
    fun sdpIsWrittenBackUnchangedAndReadForCapabilities() {
        val sdpObj = SdpTransform().parse(offer)
        assertEquals(offer, SdpTransform().write(sdpObj))

        val caps = CommonUtils.extractRtpCapabilities(sdpObj)
        val opus = caps.codecs.first { it.mimeType == "audio/opus" }
        assertEquals(2, opus.channels)
        assertEquals(1, opus.parameters["useinbandfec"])
        assertEquals(1, caps.codecs.first { it.mimeType == "audio/PCMU" }.channels)
        assertEquals(96, caps.codecs.first { it.mimeType == "video/rtx" }.parameters["apt"])
        assertEquals(4, caps.headerExtensions.size)
        val dtls = CommonUtils.extractDtlsParameters(sdpObj)
        assertEquals("auto", dtls.role)
        assertEquals(fp.substringAfter(' '), dtls.fingerprints!![0].value)
    }

    @Test
    fun ortcKeepsTheCodecsBothSidesHave() {
        val extended = Ortc.getExtendedRtpCapabilities(CommonUtils.extractRtpCapabilities(SdpTransform().parse(offer)), remoteCaps())
        assertEquals(listOf("audio/opus", "video/VP8"), extended.codecs!!.map { it.mimeType })
        val vp8 = extended.codecs!![1]
        assertEquals(listOf(96, 101, 97, 102), listOf(vp8.localPayloadType, vp8.remotePayloadType, vp8.localRtxPayloadType, vp8.remoteRtxPayloadType))
        assertEquals(listOf("goog-remb", "nack", "nack"), vp8.rtcpFeedback.map { it.type })
        assertEquals(listOf(1 to 10, 3 to 11), extended.headerExtensions!!.map { it.sendId to it.recvId })
        assertTrue(Ortc.canSend("video", extended))

        // with transport-cc negotiated, REMB feedback is not sent
        val sending = Ortc.getSendingRemoteRtpParameters("video", extended)
        assertEquals(listOf("video/VP8", "video/rtx"), sending.codecs.map { it.mimeType })
        assertEquals(listOf("nack", "nack"), sending.codecs[0].rtcpFeedback.map { it.type })
        assertEquals(96, sending.codecs[1].parameters["apt"])
    }

    @Test
    fun remoteSdpAnswersTheSentSection() {
        val extended = Ortc.getExtendedRtpCapabilities(CommonUtils.extractRtpCapabilities(SdpTransform().parse(offer)), remoteCaps())
        val remoteSdp = RemoteSdp(iceParameters, iceCandidates, dtlsParameters())
        remoteSdp.updateDtlsRole("client")
        val offerVideo = SdpTransform().parse(offer).media[1]
        remoteSdp.send(offerVideo, Ortc.getSendingRtpParameters("video", extended), Ortc.getSendingRemoteRtpParameters("video", extended),
            CodecOptions(videoGoogleStartBitrate = 1000))

        val answer = SdpTransform().parse(remoteSdp.getSdp())
        assertEquals("ice-lite", answer.icelite)
        assertEquals("BUNDLE 1", answer.groups!![0].let { "${it.type} ${it.mids}" })
        val m = answer.media.single()
        assertEquals(listOf("1", "recvonly", "active", "srvufrag", "96 97"), listOf(m.mid, m.direction, m.setup, m.iceUfrag, m.payloads))
        assertEquals("127.0.0.1", m.candidates[0].ip)
        assertTrue(m.fmtp.any { it.payload == 96 && it.config == "x-google-start-bitrate=1000" })
        assertEquals(listOf(tcc), m.ext.map { it.uri })
    }

    @Test
    fun producingACameraTrackNegotiatesSimulcastWithTheServer() {
        val context = RuntimeEnvironment.getApplication()
        KHBLib.instance.init(context)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val stream = CLVideoModule.getInstance(context).getUserMedia(mutableMapOf("video" to mapOf("facingMode" to "user",
            "mandatory" to mapOf("minWidth" to "640", "minHeight" to "360", "minFrameRate" to "15")))).blockingFirst()

        val native = Handler.getNativeRtpCapabilities().timeout(10, TimeUnit.SECONDS).blockingFirst()
        val extended = Ortc.getExtendedRtpCapabilities(native, remoteCaps())
        val transport = Transport("send", "t1", iceParameters, iceCandidates, dtlsParameters(), emptyList(), "all", MediaConstraints(),
            null, extended, hashMapOf("audio" to Ortc.canSend("audio", extended), "video" to Ortc.canSend("video", extended)))
        var connectRole: String? = null
        transport.on("connect") {
            connectRole = (it[0] as RTCDtlsParameters).role
            @Suppress("UNCHECKED_CAST") (it[1] as (Any?) -> Unit)(null)
        }
        val connected = CountDownLatch(1)
        transport.on("connectionstatechange") { if (it[0] == "connected") connected.countDown() }
        transport.on("produce") {
            @Suppress("UNCHECKED_CAST") (it[1] as (Any) -> Unit)("""{"id":"server-producer-1"}""")
        }

        val producer = transport.produce(stream.videoTracks[0], listOf(RtpEncoding(maxBitrate = 100000),
            RtpEncoding(maxBitrate = 300000), RtpEncoding(maxBitrate = 600000)), CodecOptions(videoGoogleStartBitrate = 1000),
            ConsumerAppData(source = "webcam"), false).timeout(10, TimeUnit.SECONDS).blockingFirst() as Producer

        assertEquals("server-producer-1", producer.id)
        assertEquals("server", connectRole)
        assertTrue(connected.await(5, TimeUnit.SECONDS))
        val params = producer.rtpParameters!!
        assertEquals(producer.localId, params.mid)
        assertEquals("video/VP8", params.codecs[0].mimeType)
        assertEquals(3, params.encodings!!.size)
        assertTrue(params.encodings!!.all { it.rtx?.get("ssrc") != null && it.scalabilityMode == "S1T3" })
        assertFalse(params.rtcp!!.cname.isNullOrEmpty())
    }
}
