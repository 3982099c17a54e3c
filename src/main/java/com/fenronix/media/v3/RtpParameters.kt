package com.fenronix.media.v3

/*
 * RTP, ICE and DTLS parameters as the media server and the local SDP describe them
 * (read and written with Gson).
 */

open class AppData

class TransPortAppData : AppData()

data class RtcpFeedback(var type: String?, var parameter: String?)

class RTCRtpCodecCapability(
    var mimeType: String,
    var kind: String?,
    var clockRate: Int?,
    var preferredPayloadType: Int?,
    var channels: Int? = null,
    var rtcpFeedback: MutableList<RtcpFeedback>? = mutableListOf(),
    var parameters: MutableMap<String, Any?> = mutableMapOf(),
    name: String? = null
) {
    /** the codec name; when not given, the part of mimeType after "/" */
    var name: String? = name
        get() = field ?: mimeType.substringAfter('/')
}

class RTCRtpHeaderExtensionCapability(var uri: String, var kind: String?, var preferredId: Int?, var direction: String? = null)

class RTCRtpCapabilities(codecs: Collection<RTCRtpCodecCapability> = emptyList(),
                         headerExtensions: List<RTCRtpHeaderExtensionCapability> = emptyList()) {
    var codecs: MutableList<RTCRtpCodecCapability> = codecs.toMutableList()
    var headerExtensions: MutableList<RTCRtpHeaderExtensionCapability> = headerExtensions.toMutableList()
    var fecMechanisms: MutableList<String>? = mutableListOf()
}

class RTCExtendedRtpCodecCapability(
    var mimeType: String,
    var kind: String?,
    var clockRate: Int,
    var localPayloadType: Int?,
    var remotePayloadType: Int?,
    var channels: Int?,
    var rtcpFeedback: MutableList<RtcpFeedback>,
    var localParameters: MutableMap<String, Any?>,
    var remoteParameters: MutableMap<String, Any?>
) {
    var localRtxPayloadType: Int? = null
    var remoteRtxPayloadType: Int? = null
}

class RTCExtendedRtpHeaderExtensionCapability(var kind: String?, var uri: String, var sendId: Int?, var recvId: Int?, var direction: String)

class RTCExtendedRtpCapabilities {
    var codecs: MutableList<RTCExtendedRtpCodecCapability>? = mutableListOf()
    var headerExtensions: MutableList<RTCExtendedRtpHeaderExtensionCapability>? = mutableListOf()
    var fecMechanisms: MutableList<String>? = mutableListOf()
}

class RTCRtpCodecParameters(
    var mimeType: String,
    var payloadType: Int,
    var clockRate: Int? = null,
    var channels: Int? = null,
    var rtcpFeedback: List<RtcpFeedback> = emptyList(),
    parameters: MutableMap<String, Any?> = mutableMapOf(),
    var name: String? = null
) {
    /** codec parameters; values are never null */
    @Suppress("UNCHECKED_CAST")
    var parameters: MutableMap<String, Any> = parameters as MutableMap<String, Any>
}

class RTCRtpHeaderExtensionParameters(var id: Int, var uri: String)

class RTCRtcpParameters(var cname: String? = null, var reducedSize: Boolean? = true)

data class RtpEncoding(
    var ssrc: Long? = null,
    var rtx: MutableMap<String, Long>? = null,
    var maxBitrate: Int? = null,
    var scalabilityMode: String? = null,
    var encodingId: String? = null,
    var profile: String? = null,
    var scaleResolutionDownBy: Double? = null
)

class RTCRtpParameters(
    var codecs: MutableList<RTCRtpCodecParameters>,
    var headerExtensions: MutableList<RTCRtpHeaderExtensionParameters>,
    var rtcp: RTCRtcpParameters?,
    var encodings: MutableList<RtpEncoding>?
) {
    var mid: String? = null
}

data class ScalabilityMode(val spatialLayers: Int, val temporalLayers: Int)

data class CodecOptions(
    var opusStereo: Int? = null,
    var opusFec: Int? = null,
    var opusDtx: Int? = null,
    var opusMaxPlaybackRate: Int? = null,
    var videoGoogleStartBitrate: Int? = null,
    var videoGoogleMaxBitrate: Int? = null,
    var videoGoogleMinBitrate: Int? = null
)

data class PlainRtpParameters(var ip: String?, var port: Int?, var ipVersion: Int?)

class RTCIceParameters(var usernameFragment: String = "", var password: String = "", var iceLite: Boolean? = null)

class RTCIceCandidateDictionary(
    var foundation: String,
    var priority: Long,
    var ip: String,
    var protocol: Protocol,
    var port: Int,
    var type: Type,
    var tcpType: TcpType? = null
) {
    enum class Protocol { udp, tcp }
    enum class Type { host, srflx, prflx, relay }
    enum class TcpType { active, passive, so }
}

class RTCIceServer(var urls: List<String>, var username: String? = null, var credential: String? = null)

class RTCDtlsFingerprint(var algorithm: String?, var value: String?)

enum class RTCDtlsRole { client, server, auto }

class RTCDtlsParameters(@JvmField var role: String? = RTCDtlsRole.auto.name, var fingerprints: MutableList<RTCDtlsFingerprint>? = mutableListOf()) {
    fun setRole(role: String) {
        this.role = role
    }
}

open class TransportRemoteIceParameters(
    @JvmField var iceParameters: RTCIceParameters,
    @JvmField var iceCandidates: List<RTCIceCandidateDictionary>,
    @JvmField var dtlsParameters: RTCDtlsParameters
) {
    fun setIceParameters(iceParameters: RTCIceParameters) {
        this.iceParameters = iceParameters
    }
}
