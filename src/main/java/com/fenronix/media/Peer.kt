/*
 * Represents a remote participant that keeps its consumers in a map keyed by consumer id and
 * answers IUser queries about host role, share type, name and media content. Role and share
 * queries read appData, while the setters map their input to known values and write the result
 * back into appData when it exists. addConsumer registers each consumer and drops it again when
 * that consumer emits "@close". close and remoteClose shut down every consumer, set the closed
 * flag and emit "@close" followed by "close". The content getters derive default video, default
 * audio and extra content from the current consumer list.
 */
package com.fenronix.media

import org.json.JSONObject

class Peer(
    var id: String,
    var appData: PeerAppData?,
    private val logger: Logger = Logger("Peer"),
) : EnhancedEventEmitter(logger), IUser {

    var closed = false
    var isOW = false
    var uiIsOpen = false

    /**
     * These two fields hold only the last mapped value, and the getters read appData instead, so
     * when appData is null a value that was set is never returned.
     */
    private var mHostType: String = "none"
    private var mShareType: String = "none"
    var mAppDataJson: JSONObject = JSONObject()

    private var _consumers: MutableMap<String, Consumer> = mutableMapOf()
    override fun getAppDataJson(): JSONObject {
        return mAppDataJson
    }

    override fun isClosed(): Boolean {
        return closed
    }

    override fun isShare(): Boolean {
        // Any share value outside the four listed, including a null appData, counts as not
        // sharing.
        return when(appData?.share){
            "none" -> false
            "whiteboard", "document", "webpage", "application" -> true
            else -> false
        }
    }

    override fun isHost(): Boolean {
        return when(appData?.host){
            "auto", "user" -> true
            else -> false
        }
    }

    /**
     * Only "cohost" counts here, and isHost never treats "cohost" as a host.
     */
    override fun isJointHost(): Boolean {
        return appData?.host == "cohost"
    }

    override fun setHostType(host: String?) {
        // Unknown or null input becomes "none", so passing "admin" stores "none".
        mHostType = when(host){
            "cohost", "user", "auto" -> host
            else -> "none"
        }
        appData?.let {
            it.host = mHostType
        }
    }

    override fun setShareType(share: String?) {
        mShareType = when(share){
            "whiteboard", "document", "webpage", "application" -> share
            else -> "none"
        }
        appData?.let {
            it.share = mShareType
        }
    }

    override fun getHostType(): String {
        return appData?.host ?: "none"
    }

    override fun getShareType(): String {
        return appData?.share ?: "none"
    }

    override fun isOwner(): Boolean {
        return appData?.isOwner ?: false
    }

    fun close() {
        logger.debug("close()")
        // Once closed is set, further calls only log and return.
        if (closed) return

        // Consumers are closed before the flag is set and the events fire; iteration runs over a
        // copy of the map.
        _consumers.values.toList().forEach { consumer ->
            logger.debug("close() consumers = ${_consumers.size}$consumer  ")
            consumer.close()
        }

        closed = true
        emit("@close")
        safeEmit("close", "local")
    }

    fun remoteClose(appData: Any? = null) {
        logger.debug("remoteClose()")
        if (closed) return

        // Unlike close, the flag is set before the consumers are told, so a nested remoteClose
        // call returns at once.
        closed = true
        val consumersCopy = mutableListOf<Consumer>()
        _consumers.values.forEach {
            consumersCopy += it
        }

        consumersCopy.forEach { consumer ->
            logger.debug("close() consumers = ${_consumers.size}$consumer  ")
            consumer.remoteClose()
        }

        emit("@close")
        // Listeners receive the extra argument only when one is passed; otherwise they get just
        // "remote".
        if (appData == null) safeEmit("close", "remote")
        else safeEmit("close", "remote", appData)
    }

    fun getConsumerById(id: String): Consumer? {
        return _consumers[id]
    }

    @Throws(Exception::class)
    fun addConsumer(consumer: Consumer) {
        // A duplicate id throws before anything is stored or emitted.
        if (_consumers.containsKey(consumer.id)) {
            throw Exception("Consumer already exists [id:${consumer.id}]")
        }

        _consumers[consumer.id] = consumer
        // This listener keeps the map in step with each consumer's lifetime, so closed consumers
        // drop out of consumers() and of every content getter.
        consumer.on("@close"){
            _consumers.remove(consumer.id)
        }

        safeEmit("newconsumer", consumer)
    }

    /**
     * Get Consumers.
     */
    fun consumers(): List<Consumer> {
        // This returns a new list, so callers cannot change the internal map through it.
        return _consumers.values.toMutableList()
    }

    override fun getID(): String {
        return id
    }

    override fun getINickname(): String? {
        return appData?.displayName
    }

    override fun getContents(): List<IContent> {
        // This checks contentAppData while getScreen checks appData, and a consumer with null
        // contentAppData stays in the list.
        return consumers().filter { it.contentAppData?.source != "screen" }
    }

    override fun getScreen(): IContent? {
        return consumers().firstOrNull { it.appData?.source == "screen" }
    }

    override fun getDefaultVideoContent(): IContent? {
        if (consumers().isEmpty()) {
            return null
        }
        var defaultVideoConsumer: Consumer? = null
        try {
            // A consumer flagged as the main device wins; otherwise the first video consumer whose
            // source isn't "screen" is used, and any exception during the lookup yields null.
            defaultVideoConsumer =
                consumers().firstOrNull { it.isMainDevice } ?: consumers().firstOrNull { it.track.kind() == "video" && it.appData?.source != "screen" }
        } catch (_: Exception) {

        }
        return defaultVideoConsumer
    }

    override fun getDefaultAudioContent(): IContent? {
        if (consumers().isEmpty()) return null
        var defaultVideoConsumer: Consumer? = null
        try {
            // The first consumer with an audio track is chosen, and an exception during the lookup
            // yields null.
            defaultVideoConsumer = consumers().firstOrNull { it.track.kind() == "audio" }
        } catch (_: Exception) {

        }
        return defaultVideoConsumer
    }

    override fun getExtrasContents(): List<IContent> {
        val defaultVideo = getDefaultVideoContent()
        val defaultAudio = getDefaultAudioContent()
        val allContent = getContents()
        // For example, with consumer A as the main device, B as audio and C as a second video, the
        // extras are [C].
        return if (allContent.isNotEmpty()) {
            val defaultAudioID = defaultAudio?.getID()
            val defaultVideoID = defaultVideo?.getID()
            allContent.filter { it.getID() != defaultAudioID && it.getID() != defaultVideoID }
        } else
            listOf()
    }

    override fun getPeerAppData(): PeerAppData? {
        return appData
    }

    override fun setPeerAppData(peerAppData: PeerAppData) {
        appData = peerAppData
    }

    override fun uiIsOpened(isOpen: Boolean?): Boolean {
        // Passing null reads the flag without changing it.
        if (isOpen == null) return uiIsOpen
        uiIsOpen = isOpen
        return uiIsOpen
    }
}
