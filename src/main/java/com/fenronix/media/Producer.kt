package com.fenronix.media

import com.fenronix.media.utils.JSONUtils
import com.fenronix.media.v3.RTCRtpParameters
import com.google.gson.JsonElement
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.webrtc.MediaStreamTrack

/**
 * Send side of one local track, the counterpart of Consumer. Pausing disables the track and tells
 * the room through "@pause"; "pause"/"resume" tell the app.
 */
class Producer(
    var id: String,
    var localId: String,
    track: MediaStreamTrack,
    var rtpParameters: RTCRtpParameters?,
    appData: ConsumerAppData?,
    private val logger: Logger = Logger("Producer")
) : EnhancedEventEmitter(logger), IContent {

    @get:JvmName("track")
    val track: MediaStreamTrack = track
    val rawKind: String = track.kind()
    private val mAppData = appData
    private var peerId = ""
    private var lPeer: LPeer? = null
    private var closed = false
    private var locallyPaused = !track.enabled()
    private var mediaUIOpen = false

    fun getTrack(): MediaStreamTrack? = track

    fun getAppData(): ConsumerAppData? = mAppData

    fun kind(): String = track.kind()

    fun getPeerId(): String = peerId

    fun setPeerId(peerId: String) {
        this.peerId = peerId
    }

    /** Closed by the app: the transport stops sending it. */
    fun close(appData: Any? = null) {
        if (closed) return
        logger.debug("close()")
        closed = true
        track.setEnabled(false)
        emit("@close")
        safeEmit("close", "local", appData ?: ConsumerAppData())
    }

    fun transportClosed() {
        if (closed) return
        logger.debug("transportClosed()")
        closed = true
        track.setEnabled(false)
        safeEmit("transportclose")
    }

    fun pause() = pause(null)

    override fun pause(appData: Any?): Boolean {
        logger.debug("pause()")
        if (closed) {
            logger.error("pause() | Producer closed")
            return false
        }
        if (locallyPaused) return true
        locallyPaused = true
        track.setEnabled(false)
        val appd = appData as? ConsumerAppData ?: ConsumerAppData()
        safeEmit("pause", "local", appd)
        Observable.create<Any> { safeEmitAsPromise(it, "@pause", "local", appd).subscribe() }
            .subscribeOn(Schedulers.io()).subscribe({ logger.debug("pause() result = $it") }, { logger.error("pause() $it") })
        return paused()
    }

    override fun resume(appData: Any?): Boolean {
        logger.debug("resume()")
        if (closed) {
            logger.error("resume() | Producer closed")
            return false
        }
        if (!locallyPaused) return true
        locallyPaused = false
        track.setEnabled(true)
        val appd = appData as? ConsumerAppData ?: ConsumerAppData()
        safeEmit("resume", "local", appd)
        Observable.create<Any> { safeEmitAsPromise(it, "@resume", "local", appd).subscribe() }
            .subscribeOn(Schedulers.io()).subscribe({ logger.debug("resume() result = $it") }, { logger.error("resume() $it") })
        return !paused()
    }

    override fun paused(): Boolean = locallyPaused

    override fun localPaused(): Boolean = locallyPaused

    override fun remotePaused(): Boolean = false

    override fun remoteEnable(): Boolean = !paused()

    override fun closed(): Boolean = closed

    override fun enableTrack(enable: Boolean) {
        track.setEnabled(enable)
    }

    override fun getContentAppData(): ConsumerAppData? = mAppData

    override fun getID(): String = id

    override fun getIKind(): String = track.kind()

    override fun getMediaTrack(): MediaStreamTrack = track

    override fun mirror(): Boolean = true

    fun setLPeer(peer: LPeer) {
        lPeer = peer
    }

    override fun user(): IUser? = lPeer

    override fun isMediaUIOpen(): Boolean = mediaUIOpen

    override fun setMediaUIOpen(isOpen: Boolean) {
        mediaUIOpen = isOpen
    }

    override fun isMainDevice(): Boolean = mAppData?.mainDevice ?: false

    override fun broadcast(): Boolean = mAppData?.broadcast ?: false

    override fun getAppDataValue(key: String): JsonElement? =
        if (mAppData == null) null else JSONUtils.instance.toJsonTree(mAppData).asJsonObject.get(key)
}
