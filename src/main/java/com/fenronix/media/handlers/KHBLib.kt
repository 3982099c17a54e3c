package com.fenronix.media.handlers

import android.content.Context

/**
 * Holds the application context and the media options for the process.
 */
class KHBLib private constructor() {
    companion object {
        @JvmField
        val instance = KHBLib()

        @JvmStatic
        fun getInstance(): KHBLib = instance
    }

    var appContext: Context? = null
        private set
    var priorityHardwareEncoder = false
        private set
    private var prioritySetEncodings = false
    private var priorityUsbCamera = false

    fun init(context: Context) {
        init(context, false, false, false)
    }

    fun init(context: Context, priorityHardwareEncoder: Boolean, prioritySetEncodings: Boolean, priorityUsbCamera: Boolean) {
        appContext = context.applicationContext ?: context
        this.priorityHardwareEncoder = priorityHardwareEncoder
        this.prioritySetEncodings = prioritySetEncodings
        this.priorityUsbCamera = priorityUsbCamera
    }
}
