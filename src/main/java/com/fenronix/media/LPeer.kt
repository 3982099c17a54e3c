/*
 * Models a peer as an IUser that owns a list of producers and normalized host and share roles.
 * Producers join through addProducer and leave when they emit "@close". Content lookups such as
 * getScreen and getDefaultVideoContent search that same list in insertion order. setHostType and
 * setShareType map input strings onto a fixed set of values, which isHost, isJointHost and isShare
 * then test.
 */
package com.fenronix.media

import org.json.JSONObject

class LPeer(var id: String, var nickName: String?) : IUser {
    /**
     * The list is created on first access. getContents and producers() return this same list, so
     * callers see later additions and removals.
     */
    private val producers: ArrayList<Producer> by lazy {
        ArrayList<Producer>()
    }
    var appData: PeerAppData? = null
    /**
     * Returns the first producer whose app data source is "screen", or null when none matches or
     * its app data is null.
     */
    override fun getScreen(): IContent? {
        return this.producers.find {
            it.getAppData()?.source == "screen"
        }

    }

    var isOW = false


    var uiIsOpen = false
    var mAppDataJson=JSONObject()

    override fun getAppDataJson(): JSONObject {
        return mAppDataJson
    }

    override fun isClosed(): Boolean=false

    override fun setPeerAppData(peerAppData: PeerAppData) {
        appData = peerAppData
    }


    private var mHostType = "none"
    private var mShareType = "none"
    private val logger = Logger("LPeer")

    /**
     * Only whiteboard, document and application count as sharing, and setShareType stores no value
     * other than these or "none".
     */
    override fun isShare(): Boolean {
        return when (mShareType) {
            "none" -> {
                false
            }
            "whiteboard", "document", "application" -> {
                true
            }
            else -> {
                false
            }
        }
    }


    /**
     * "user" and "auto" count as host, while "cohost" is reported only by isJointHost.
     */
    override fun isHost(): Boolean {
        return when (mHostType) {
            "user", "auto" -> {
                true
            }
            else -> {
                false
            }
        }
    }

    override fun isJointHost(): Boolean {
        return when (mHostType) {
            "cohost" -> true
            else -> false
        }
    }

    /**
     * Anything outside the known values, including null, "" or for example "admin", is stored as
     * "none".
     */
    override fun setHostType(host: String?) {
        mHostType = when (host) {
            "cohost" -> {
                "cohost"
            }
            "user" -> {
                "user"
            }
            "auto" -> {
                "auto"
            }
            "none", "" -> {
                "none"
            }
            else -> {
                "none"
            }
        }
    }

    override fun setShareType(share: String?) {
        mShareType = when (share) {
            "none", "" -> {
                "none"
            }
            "whiteboard" -> {
                "whiteboard"
            }
            "document" -> {
                "document"
            }
            "application" -> {
                "application"
            }
            else -> {
                "none"
            }
        }

    }

    override fun getHostType(): String {
        return mHostType
    }

    override fun getShareType(): String {
        return mShareType
    }


    override fun isOwner(): Boolean = isOW


    override fun getID(): String = id

    override fun getINickname(): String? = this.nickName


    override fun getContents(): List<IContent> {
        return producers()
    }

    override fun getDefaultVideoContent(): IContent? {
        if (producers.isEmpty()) {
            return null
        }
        return producers.find {
            it.kind() == "video"
        }
    }

    override fun getDefaultAudioContent(): IContent? {
        if (producers.isEmpty()) {
            return null
        }
        return producers.find {
            it.kind() == "audio"
        }
    }

    override fun getExtrasContents(): List<IContent> {
        return emptyList()
    }



    override fun getPeerAppData(): PeerAppData? = appData
    /**
     * A null argument just reads the flag; a non-null value overwrites it and returns the new
     * value, so uiIsOpened(true) returns true.
     */
    override fun uiIsOpened(isOpen: Boolean?): Boolean {
        if (isOpen == null) {
            return uiIsOpen
        } else {
            uiIsOpen = isOpen
        }
        return uiIsOpen
    }

    @Throws(Exception::class)
    fun addProducer(producer: Producer) {
        producer.on("@close") {
            producers.remove(producer)
        }
        this.producers.add(producer)
    }

    fun producers() = this.producers


}
