package com.fenronix.media.handlers.webRtc

import android.content.Context
import android.util.AttributeSet

/**
 * The video renderer view; CLVideoView11 does the work.
 */
open class CLVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CLVideoView11(context, attrs, defStyleAttr)
