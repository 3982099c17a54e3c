/*
 * Message sent by VideoDisplayProcessingCenter to its observers: action holds one of the four
 * ACTION_ codes, item the affected entry (null for START and END), and needRefresh a flag the
 * center sets per change.
 */
package com.fenronix.khbuilib.center

import com.fenronix.khbuilib.center.VideoDisplayProcessingCenter.VideoDisplayItem

data class Updater(var action: Int = -1,
                   var item: VideoDisplayItem? = null,
                   var needRefresh: Boolean = false) {
    companion object {
        const val ACTION_START = 1
        const val ACTION_END = 2
        const val ACTION_ADD = 3
        const val ACTION_REMOVE = 4
    }
}
