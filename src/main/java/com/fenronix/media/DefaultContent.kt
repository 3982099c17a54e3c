/*
 * Supplies IContent for a user with no media track behind it: it has no track, reports video kind
 * and a paused state, and keeps only a UI-open flag.
 */
package com.fenronix.media

import com.google.gson.JsonElement
import org.webrtc.MediaStreamTrack

class DefaultContent(var user: IUser) : IContent {

    /**
     * A new empty ConsumerAppData is built on every call, so changes made to the returned object
     * are not kept.
     */
    override fun getContentAppData(): ConsumerAppData {
       return  ConsumerAppData()
    }

    override fun getID() = user.getID()

    override fun enableTrack(enable: Boolean) {

    }

    override fun pause(appData: Any?) = false

    override fun resume(appData: Any?): Boolean = false

    override fun paused(): Boolean = true

    override fun localPaused(): Boolean = true

    override fun remotePaused(): Boolean = true

    override fun remoteEnable(): Boolean = false

    override fun closed(): Boolean = false

    override fun getIKind(): String = "video"

    override fun getMediaTrack(): MediaStreamTrack? = null

    override fun mirror(): Boolean = false

    override fun user(): IUser = user

    /**
     * This is the only mutable state here; setMediaUIOpen writes it and isMediaUIOpen reads it.
     */
    var isUiOpen: Boolean = false

    override fun isMediaUIOpen(): Boolean = isUiOpen

    override fun setMediaUIOpen(isOpen: Boolean) {
        isUiOpen=isOpen
    }

    override fun isMainDevice(): Boolean = true

    override fun broadcast(): Boolean  = false

    override fun getAppDataValue(key: String): JsonElement? = null
}
