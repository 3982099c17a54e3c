/*
 * Produces WebRTC video encoders by asking a software factory and an optional hardware factory for
 * the same codec, and advertises the union of their codecs. When both can encode a codec,
 * createEncoder wraps them in a VideoEncoderFallback whose primary side is chosen by
 * priorityHardwareEncoder. Otherwise the single available encoder is returned, or null.
 */
package org.webrtc

import com.fenronix.media.Logger

class CLDefaultVideoEncoderFactory : VideoEncoderFactory {

    private val softwareVideoEncoderFactory = SoftwareVideoEncoderFactory()

    private var hardwareVideoEncoderFactory: VideoEncoderFactory? = null

    private val logger = Logger("CLDefaultVideoEncoderFactory")

    /**
     * Only the first constructor sets this. The explicit-factory constructor leaves it false, so
     * software stays primary there.
     */
    private var priorityHardwareEncoder : Boolean = false
    /**
     * Create encoder factory using default hardware encoder factory.
     */
    constructor(eglContext: EglBase.Context, enableIntelVp8Encoder: Boolean, enableH264HighProfile: Boolean, priorityHardwareEncoder : Boolean = false) {
        this.priorityHardwareEncoder = priorityHardwareEncoder
        hardwareVideoEncoderFactory = CLHardwareVideoEncoderFactory(eglContext, enableIntelVp8Encoder, enableH264HighProfile)
    }

    /**
     * Create encoder factory using explicit hardware encoder factory.
     */
    constructor(hardwareVideoEncoderFactory: VideoEncoderFactory) {
        this.hardwareVideoEncoderFactory = hardwareVideoEncoderFactory
    }

    override fun createEncoder(info: VideoCodecInfo): VideoEncoder? {
        val softwareEncoder = softwareVideoEncoderFactory.createEncoder(info)
        val hardwareEncoder = if (hardwareVideoEncoderFactory != null) hardwareVideoEncoderFactory!!.createEncoder(info) else null

        // If only one side can encode the codec, hardware is returned when present, else software,
        // else null.
        return if (hardwareEncoder != null && softwareEncoder != null) {
            // Both hardware and software supported: the preferred one is primary, the other its fallback
            val fallback = if (priorityHardwareEncoder ) Pair(hardwareEncoder, softwareEncoder) else Pair(softwareEncoder, hardwareEncoder)
            // The Pair holds (primary, fallback) while VideoEncoderFallback takes the fallback
            // first, hence the swapped order. With priority on, (hw, sw) becomes
            // VideoEncoderFallback(sw, hw).
            return VideoEncoderFallback(fallback.second, fallback.first)
        } else hardwareEncoder ?: softwareEncoder
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo?> {
        // LinkedHashSet keeps the software codecs first, in their order, and drops hardware
        // entries equal to ones already added.
        val supportedCodecInfos = LinkedHashSet<VideoCodecInfo>()
        supportedCodecInfos.addAll(softwareVideoEncoderFactory.supportedCodecs.toList())
        if (hardwareVideoEncoderFactory != null) {
            supportedCodecInfos.addAll(hardwareVideoEncoderFactory!!.supportedCodecs.toList())
        }
        return supportedCodecInfos.toTypedArray()
    }
}
