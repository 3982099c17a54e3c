package com.fenronix.media.app.listener

import com.fenronix.media.handlers.webRtc.AudioFileExtension

/**
 * A local audio recording was saved.
 */
interface KHBAudioRecordCallback {
    fun recordComplete(path: String, ext: AudioFileExtension, durationMs: Long)
}
