/*
 * Wraps one received WebRTC media track and keeps two pause flags for it: one set by local calls,
 * one set by remote notices. The track is disabled while either flag is set. It is turned back on
 * only when both flags are clear, and an audio track then follows the last enableTrack choice.
 * Local calls emit a public event and, except for setPreferredProfile, also an "@"-prefixed
 * internal event. Remote calls emit only the public event. Each of the three close paths sets
 * closed once and disables the track, and most later calls then return early.
 */
package com.fenronix.media

import com.fenronix.media.v3.RTCRtpParameters
import com.google.gson.JsonElement
import com.google.gson.JsonParser

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.webrtc.MediaStreamTrack

class Consumer(
    var id: String,
    var localId: String,
    var producerId: String,
    var track: MediaStreamTrack,
    var rtpParameters: RTCRtpParameters?,
    var appData: ConsumerAppData?,
    private var logger: Logger = Logger("ConsumerLog")
) : EnhancedEventEmitter(logger), IContent {
    /**
     * These are the only names setPreferredProfile accepts; remoteSetPreferredProfile stores any
     * string without checking it.
     */
    val PROFILES = setOf("default", "low", "medium", "high")
    val DEFAULT_STATS_INTERVAL = 1000

    private var peerId: String = ""
    fun getPeerId(): String {
        return peerId
    }

    fun setPeerId(peerId: String) {
        this.peerId = peerId
    }

    /**
     * Because init sets remotelyPaused to true, this is false until remoteResume clears it, and it
     * stays false while a local pause is set.
     */
    override fun remoteEnable(): Boolean {
        return !paused()
    }

    override fun isMainDevice(): Boolean {
        return appData?.mainDevice ?: false
    }

    var kind: String
    var closed = false
    private var supported = false
    var paused: Boolean
    private var locallyPaused = false
    var remotelyPaused = false
    private var statsEnabled = false
    /**
     * enableStats never stores a value below 1000; smaller requests fall back to
     * DEFAULT_STATS_INTERVAL.
     */
    private var statsInterval = DEFAULT_STATS_INTERVAL
    private var _preferredProfile = "default"
    var effectiveProfile: String? = null
    private var mediaUIOpen = false
    /**
     * Holds the last enableTrack choice. Both resume paths use it for audio instead of forcing the
     * track on, so muted audio stays muted after a resume.
     */
    private var mEnableTrack = false
    var maxSpatialLayer = 0

    private val jsonParser: JsonParser by lazy { JsonParser() }

    init {
        kind = this.track.kind()
        // This property comes from the track's enabled flag, but paused() ignores it and reads
        // only locallyPaused and remotelyPaused.
        paused = !track.enabled()
        // A new consumer starts remotely paused, so the track is only turned on again by
        // remoteResume.
        this.remotelyPaused = true
        this.handleTrack()
        this.mEnableTrack = true
    }

    var peer: Peer? = null

    fun close() {
        if (closed)
            return
        logger.debug("producer close()")

        closed = true

        this.destroyTrack()

        emit("@close")
    }

    fun transportClosed() {
        if (closed)
            return

        logger.debug("transportClosed()")
        closed = true
        this.destroyTrack()
        safeEmit("transportclose")
    }

    /**
     * Throws at once when closed. Otherwise it sends one Unit value through StatsAsyncMapper built
     * with this consumer.
     */
    fun getStatsAsync(): Observable<Any> {
        if (closed)
            throw Exception("Producer closed")

        return Observable.just(Unit).flatMap(StatsAsyncMapper(this))
    }

    fun onTrackEnded() {
        logger?.debug("track ended event")
        safeEmit("trackended")
    }

    /**
     * Called once from init. It turns this emitter's own "ended" event into "trackended" for
     * listeners.
     */
    fun handleTrack() {
        on("ended") {
            safeEmit("trackended")
        }
    }

    /**
     * Errors are swallowed so that close and transportClosed still emit their events if disabling
     * the track fails.
     */
    fun destroyTrack() {
        try {
            removeListener("ended") { }
            track.setEnabled(false)
        } catch (error: Exception) {
        }
    }

    override fun closed(): Boolean {
        return closed
    }


    override fun broadcast(): Boolean {
        return appData?.broadcast ?: false
    }

    /**
     * Acts on the track at once, even while paused. The stored value also decides what an audio
     * track becomes on a later resume.
     */
    override fun enableTrack(enable: Boolean) {
        mEnableTrack = enable
        track?.setEnabled(enable)
    }

    fun getSupported(): Boolean {
        return supported
    }

    fun setSupported(supported: Boolean) {
        this.supported = supported
    }

    fun getLocallyPaused(): Boolean {
        return locallyPaused
    }

    fun setLocallyPaused(locallyPaused: Boolean) {
        this.locallyPaused = locallyPaused
    }

    fun getStatsEnabled(): Boolean {
        return statsEnabled
    }

    fun setStatsEnabled(statsEnabled: Boolean) {
        this.statsEnabled = statsEnabled
    }

    fun getStatsInterval(): Int {
        return statsInterval
    }

    fun setStatsInterval(statsInterval: Int) {
        this.statsInterval = statsInterval
    }

    fun get_preferredProfile(): String {
        return _preferredProfile
    }

    fun set_preferredProfile(s: String) {
        _preferredProfile = s
    }

    override fun paused(): Boolean {
        return locallyPaused || remotelyPaused
    }


    override fun localPaused(): Boolean {
        return locallyPaused
    }


    override fun remotePaused(): Boolean {
        return remotelyPaused
    }

    /**
     * Returns early when already closed, so "close" with "remote" is emitted at most once per
     * consumer.
     */
    fun remoteClose(appData: ConsumerAppData? = null) {
        logger.debug("remoteClose() consumer = $this")
        if (closed)
            return
        logger.debug("remoteClose() exe consumer = $this")
        closed = true
        this.destroy()
        emit("@close")
        safeEmit("close", "remote")
    }

    fun destroy() {
        try {
            track?.setEnabled(false)
        } catch (error: Exception) {
        }
    }

    override fun pause(appData: Any?): Boolean {
        logger.debug("pause()")
        if (closed) {
            logger.error("pause() | Consumer closed")
            return false
        }
        if (locallyPaused) {
            return true
        }

        locallyPaused = true
        try {
            if (track != null)
                track?.setEnabled(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val appd = if (appData is ConsumerAppData) {
            appData
        } else {
            ConsumerAppData()
        }
        safeEmit("pause", "local", appd)


        val promise = Observable.create<Any> {
            safeEmitAsPromise(it, "@pause", "local", appd)
                .subscribeOn(Schedulers.io()).subscribe()
        }

        promise.subscribeOn(Schedulers.io())
            .subscribe(object : io.reactivex.functions.Consumer<Any> {
                override fun accept(it: Any) {
                    logger.debug("pause() Observable result = $it")
                }
            })
        return paused()
    }

    fun remotePause(appData: ConsumerAppData? = null) {
        logger.debug("remotePause()")
        if (closed or remotelyPaused) {
            return
        }
        remotelyPaused = true
        try {
            if (track != null)
                track?.setEnabled(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val appd = if (appData is ConsumerAppData) {
            appData
        } else {
            ConsumerAppData()
        }
        safeEmit("pause", "remote", appd)

    }

    override fun resume(appData : Any?): Boolean {
        logger.debug("resume()")
        if (closed) {
            logger.error("resume() | Consumer closed")
            return false
        }
        if (!locallyPaused) {
            return true
        }

        locallyPaused = false
        safeEmit("resume", "local", appData ?: ConsumerAppData())

        val promise = Observable.create<Any> {
            safeEmitAsPromise(it, "@resume", "local", appData ?: ConsumerAppData())
                .subscribeOn(Schedulers.io()).subscribe()
        }

        promise.subscribeOn(Schedulers.io())
            .subscribe(object : io.reactivex.functions.Consumer<Any> {
                override fun accept(it: Any) {
                    try {
                        // Both flags are checked again because a pause may have been set between
                        // the emit and this callback.
                        if (track != null && !remotelyPaused && !locallyPaused)
                            track?.setEnabled(if (kind == "audio") mEnableTrack else true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    logger.debug("resume() Observable result = $it")
                }

            })
        return !paused()
    }

    /**
     * Unlike resume, this enables the track at once. It does so only if there is no local pause,
     * so a locally paused consumer stays silent.
     */
    fun remoteResume(appData: ConsumerAppData? = null) {
        logger.debug("remoteResume()")
        if (closed || !remotelyPaused) {
            return
        }
        remotelyPaused = false

        try {
            if (track != null && !locallyPaused)
                track?.setEnabled(if (kind == "audio") mEnableTrack else true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        safeEmit("resume", "remote", appData ?: ConsumerAppData())

    }

    fun setPreferredProfile(profile: String) {
        logger.debug("setPreferredProfile() [profile:$profile]")
        if (closed) {
            logger.error("setPreferredProfile() | Consumer closed")
            return
        }
        if (profile == _preferredProfile) {
            return
        }
        if (!PROFILES.contains(profile)) {
            logger.error("setPreferredProfile() | invalid profile $profile")
            return
        }

        _preferredProfile = profile

        // map the profile to a spatial layer index
        val stateObj = {
            when (profile) {
                "low" -> 0
                "medium" -> 1
                "high" -> 2
                "default" -> 0
                else -> 0
            }
        }.invoke()
        // The index is emitted in place of the name. For example, "medium" emits 1, "high" emits
        // 2, and both "low" and "default" emit 0.
        safeEmit("@preferred", stateObj)
    }

    /**
     * Stores the remote choice without checking it against PROFILES and without emitting any
     * event.
     */
    fun remoteSetPreferredProfile(profile: String) {
        logger.debug("remoteSetPreferredProfile() [profile:$profile]")
        if (closed) {
            return
        }
        if (profile == _preferredProfile) {
            return
        }
        _preferredProfile = profile

    }

    fun remoteEffectiveProfileChanged(profile: String) {
        logger.debug("remoteEffectiveProfileChanged() [profile:$profile]")
        if (closed) {
            return
        }
        // effectiveProfile starts as null, so the first notice always emits
        // "effectiveprofilechange".
        if (profile == effectiveProfile) {
            return
        }
        effectiveProfile = profile
        safeEmit("effectiveprofilechange", profile)
    }

    /**
     * Does nothing while stats are already enabled, so a new interval needs disableStats first.
     * For example, enableStats(500) stores 1000 and enableStats(2500) stores 2500.
     */
    fun enableStats(interval: Int = DEFAULT_STATS_INTERVAL) {
        logger.debug("enableStats() [interval:$interval]")
        if (closed) {
            logger.error("enableStats() | Consumer closed")
            return
        }
        if (statsEnabled) {
            return
        }
        statsInterval = if (interval < 1000) {
            DEFAULT_STATS_INTERVAL
        } else {
            interval
        }
        statsEnabled = true
    }

    fun disableStats() {
        logger.debug("disableStats()")
        if (closed) {
            logger.error("disableStats() | Consumer closed")
            return
        }
        if (!statsEnabled) {
            return
        }
        statsEnabled = false
    }

    /**
     * Forwards the stats without checking closed or statsEnabled.
     */
    fun remoteStats(stats: Any) {
        safeEmit("stats", stats)
    }

    override fun toString(): String {
        return "Consumer(id=$id, kind='$kind', rtpParameters=$rtpParameters, peer=$peer, appData=$appData, PROFILES=$PROFILES, DEFAULT_STATS_INTERVAL=$DEFAULT_STATS_INTERVAL, closed=$closed, supported=$supported, track=$track, locallyPaused=$locallyPaused, remotelyPaused=$remotelyPaused, statsEnabled=$statsEnabled, statsInterval=$statsInterval, _preferredProfile='$_preferredProfile', effectiveProfile=$effectiveProfile)"
    }

    override fun getID(): String? {
        return id
    }

    /**
     * Reads the kind from the track again on each call, unlike the kind property, which is fixed
     * in init. Returns "" if reading it throws.
     */
    override fun getIKind(): String? {
        var kindLocal = ""
        try {
            kindLocal = track.kind()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return kindLocal
    }

    override fun getMediaTrack(): MediaStreamTrack? {
        return track
    }

    override fun mirror(): Boolean {
        return false
    }

    override fun user(): IUser? {
        return peer
    }

    override fun isMediaUIOpen(): Boolean {
        return mediaUIOpen
    }

    override fun setMediaUIOpen(isOpen: Boolean) {
        mediaUIOpen = isOpen
    }

    override fun getAppDataValue(key: String): JsonElement? {
        // This re-parses appData's toString() output as JSON, so it only works if that text is a
        // JSON object. With a null appData this returns null.
        val appDataElenment = if (appData != null) jsonParser.parse(appData.toString()) else null
        val appDataObj = appDataElenment?.asJsonObject
        return appDataObj?.get(key)
    }

    override fun getContentAppData(): ConsumerAppData? {
        return appData
    }
}
