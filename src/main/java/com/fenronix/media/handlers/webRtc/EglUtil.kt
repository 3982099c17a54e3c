package com.fenronix.media.handlers.webRtc

import org.webrtc.EglBase

/**
 * The EGL context the renderers and capturers share; made on first use, gone after release().
 */
object EglUtil {
    private var eglBase: EglBase? = null

    val rootEglBaseContext: EglBase.Context?
        @JvmName("rootEglBaseContext") get() = getRootEglBaseContext()

    @Synchronized
    fun getRootEglBaseContext(): EglBase.Context? {
        if (eglBase == null) {
            eglBase = EglBase.create()
        }
        return eglBase?.eglBaseContext
    }

    @Synchronized
    fun release() {
        eglBase?.release()
        eglBase = null
    }
}
