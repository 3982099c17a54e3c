package com.fenronix.media.handlers.webRtc

/**
 * The formats a local audio recording is saved in.
 */
enum class AudioFileExtension {
    PCM, AMR
}
