package com.fenronix.media.utils

/**
 * A capture size and frame rate; the top simulcast stream may use 1000 bps per pixel of the long side.
 */
data class VideoConfig(val tag: String, val width: Int, val height: Int, val fps: Int) {
    val maxBitrate: Int
        get() = maxOf(width, height) * 1000
}
