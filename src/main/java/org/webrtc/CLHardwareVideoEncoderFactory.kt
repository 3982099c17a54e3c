package org.webrtc

import android.media.MediaCodecList

/**
 * Encoders of the device's own codecs (MediaCodec) for VP8 and H264. Intel VP8 encoders are used
 * only when enableIntelVp8Encoder; H264 is offered in high profile when enableH264HighProfile.
 */
class CLHardwareVideoEncoderFactory(
    private val sharedContext: EglBase.Context,
    private val enableIntelVp8Encoder: Boolean,
    private val enableH264HighProfile: Boolean
) : VideoEncoderFactory {

    override fun createEncoder(info: VideoCodecInfo): VideoEncoder? {
        val codecName = encoderName(info.name) ?: return null
        return VideoEncoder { "MediaCodec: $codecName" }
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        return listOf("VP8", "H264").filter { encoderName(it) != null }.map {
            VideoCodecInfo(it, if (it == "VP8") emptyMap() else mapOf(
                "profile-level-id" to if (enableH264HighProfile) "640c1f" else "42e01f",
                "level-asymmetry-allowed" to "1",
                "packetization-mode" to "1"
            ))
        }.toTypedArray()
    }

    private fun encoderName(codec: String): String? {
        val mime = when (codec.uppercase()) {
            "VP8" -> "video/x-vnd.on2.vp8"
            "H264" -> "video/avc"
            else -> return null
        }
        return MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { info ->
            info.isEncoder && info.supportedTypes.any { it.equals(mime, true) } &&
                (mime != "video/x-vnd.on2.vp8" || enableIntelVp8Encoder || !info.name.startsWith("OMX.Intel."))
        }?.name
    }
}
