package com.fenronix.khbuilib.ui.view

/**
 * Calls from the whiteboard page: type 1 and 2 carry the page's data, 3 asks to close.
 */
interface WhiteboardClickListener {
    fun onWhiteboardClick(type: Int, data: String)

    fun onWhiteboardLoaded()
}
