package com.fenronix.khbuilib.ui.wm

/**
 * A tap on the video area: the tapped view, or a number for a tile action (2, 3), or null.
 */
interface LocalClickListener {
    fun onClick(v: Any?)
}
