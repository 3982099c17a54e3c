package com.fenronix.khbuilib.engine

import com.fenronix.khbuilib.engine.bean.ShorthandContent

/**
 * What the host app hears from a running conference: the local user starting or stopping to
 * speak, and each shorthand (speech record) entry to keep.
 */
interface ConfActionListener {
    fun onLocalSpeak(isSpeaking: Boolean)

    fun onShorthand(shorthandContent: ShorthandContent)
}
