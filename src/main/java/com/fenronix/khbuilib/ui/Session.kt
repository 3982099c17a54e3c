package com.fenronix.khbuilib.ui

import com.fenronix.khbuilib.ui.view.recyclerview.adapter.VideoDisplayItem

/**
 * Hands the chosen video tile to the focus screen.
 */
class Session private constructor() {
    var videoDisplayItem: VideoDisplayItem? = null

    companion object {
        private val session = Session()

        fun get(): Session = session
    }
}
