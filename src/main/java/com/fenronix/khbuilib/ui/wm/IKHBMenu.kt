package com.fenronix.khbuilib.ui.wm

import android.view.View

/**
 * Actions of the meeting's menus and panels.
 */
interface IKHBMenu {
    fun panel(isVirtical: Boolean)
    fun audio()
    fun video()
    fun exit()
    fun chat()
    fun whiteboard()
    fun menber()
    fun doucentermodel()
    fun vodeoUpLoad()
    fun camera()
    fun share()
    fun videoMode(isGallery: Boolean)
    fun safeModeTips()
    fun safeModeOpen()
    fun voiceCallOpen()
    fun openWebView(url: String?)
    fun shortCut()
    fun localDesktop()
    fun subtitleTransparent()
    fun subtitleRecord()
    fun subtitleFont()
    fun subtitleInverse()
    fun subtitleReset()
    fun subtitleClose()
    fun tool(isOpen: Boolean)

    /**
     * A panel button by tag (safe-mode and voice-call panels): the tags that name a menu action
     * run it, the others have no menu action.
     */
    fun onMenuAction(v: View?, tag: String, action: String) {
        if (action != "ACTION_CLICK") return
        when (tag) {
            "end" -> exit()
            "user" -> menber()
            "voice_mode_audio" -> audio()
            "switch_camera" -> camera()
        }
    }
}
