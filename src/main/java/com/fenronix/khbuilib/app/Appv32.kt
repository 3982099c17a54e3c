/*
 * Runs one audio/video conference session for the app. It connects to a socket.io server over
 * websocket only, joins a Roomv32, publishes the local camera and microphone as producers, and
 * tracks remote peers and consumers, reporting each change to the ActivityListener. Setters fill
 * in server, room and identity before join() builds the socket; its "connect" event starts
 * joinRoom, an Rx chain that goes from room join through opening the camera to producing audio and
 * then video. Socket notifications and requests go into the room, and the room's own "request" and
 * "notify" events go back out over the socket. The session state they share is mMediaStream, the
 * produceA/produceV flags, the mPeers map and mAllPeerAppData.
 */
package com.fenronix.khbuilib.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import com.fenronix.media.Consumer
import com.fenronix.media.ConsumerAppData
import com.fenronix.media.ContentChangeStatus
import com.fenronix.media.IUser
import com.fenronix.media.LPeer
import com.fenronix.media.Logger
import com.fenronix.media.Peer
import com.fenronix.media.PeerAppData
import com.fenronix.media.PeerDevice
import com.fenronix.media.Producer

import com.fenronix.media.app.listener.ActivityListener
import com.fenronix.media.app.listener.KHBAck
import com.fenronix.media.app.listener.KHBAudioRecordCallback
import com.fenronix.media.app.listener.KHBDevicesListener
import com.fenronix.media.app.listener.NetworkStateListener
import com.fenronix.media.app.listener.OnMsgEvenDataListener
import com.fenronix.media.app.utils.AppRTCAudioManager
import com.fenronix.media.handlers.KHBLib
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.registerInBus
import com.fenronix.media.handlers.dcenter.MsgReceiveTransferStation
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation
import com.fenronix.media.handlers.dcenter.bean.ChatEventData
import com.fenronix.media.handlers.dcenter.bean.ChatMessage
import com.fenronix.media.handlers.dcenter.bean.SocketEventData
import com.fenronix.media.handlers.webRtc.AudioFileExtension
import com.fenronix.media.handlers.webRtc.CLVideoModule
import com.fenronix.media.handlers.webRtc.EglUtil
import com.fenronix.media.utils.JSONUtils
import com.fenronix.media.utils.Utils
import com.fenronix.media.utils.VideoConfig
import com.fenronix.media.utils.VideoUtils
import com.fenronix.media.v3.CodecOptions
import com.fenronix.media.v3.RtpEncoding
import com.google.gson.JsonObject
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URISyntaxException
import java.security.SecureRandom
import java.util.Date
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.webrtc.MediaStream
import org.webrtc.audio.JavaAudioDeviceModule
import v3.Roomv32

/**
 * The init block sits after every property, so mAllPeerAppData and the other initializers are
 * already assigned when it runs. Constructing an instance therefore starts the audio manager,
 * creates the Roomv32 and subscribes to RxBus before join() is ever called.
 */
class Appv32(val context: Context) {
    private val TAG = "Appv32"

    internal val logger = Logger(TAG)
    private var server: String? = null    // 服务器地址
    /**
     * join() passes this non-null value to createSocketUrl, so the URL carries it as it is,
     * including an empty value if peerID() was never called.
     */
    private var peerId = ""    // 用户id
    private var userID: String? = null    // 用户id
    private var nickname: String? = null    // 用户昵称
    private var imAccount: String? = null    // IM账号
    /**
     * joinRoom copies this flag into the LPeer and into the owner field of PeerAppData and
     * mAllPeerAppData.
     */
    private var isOW: Boolean = false     // 是否是创建者
    private var roomId: String? = null     // 房间ID
    private var isBack: Boolean = false     // 是否后置 true 为是
    /**
     * Read by startCameraRx only when a camera stream is opened. While it is null, each constraint
     * becomes the text "null", because toString() on a null receiver returns that text.
     */
    private var videoConfig: VideoConfig? = null // 视频配置

    /**
     * 网络状态监听
     */
    private var networkStateListener: NetworkStateListener? = null

    /**
     * Receives user join and leave, content add, remove, pause and resume, join success and join
     * errors. exit(false) sets it to null.
     */
    private var activityListener: ActivityListener? = null

    /**
     * Receives pub-msg, peer-data-changed and del-msg payloads as JSON text, plus chat events
     * delivered on the main thread.
     */
    private var onMsgEvenDataListener: OnMsgEvenDataListener? = null

    /**
     * Takes effect the next time a camera stream is opened. To change an open capture, use
     * changeResolution, which does not update this field.
     */
    fun setVideoConfig(videoConfig: VideoConfig) {
        this.videoConfig = videoConfig
    }

    /**
     * Forwards every SocketEventData posted on RxBus to the socket under its event_type.
     */
    private fun initObserve() {
        val disposable = RxBus.observe<SocketEventData>().subscribe {
            // Events posted before the room is joined, or after it is left, are dropped rather
            // than queued.
            if (roomObj.joined()) {
                socket?.emit(it.event_type, it.data)
            }
        }
        // The disposable is registered under this instance, and exit(false) later passes the same
        // instance to RxBus.unRegister.
        disposable.registerInBus(this)
        initMsgObsverble()
    }

    /**
     * These setters only store values. createSocketUrl and joinRoom read them when the socket
     * connects, so they must be called before join() for that connection to use them.
     */
    fun peerID(peerID: String) {
        this.peerId = peerID
    }
    fun imAccount(imAccount: String) {
        this.imAccount = imAccount
    }
    fun userID(userID: String) {
        this.userID = userID
    }

    fun nickname(nickname: String) {
        this.nickname = nickname
    }

    fun room(roomId: String) {
        this.roomId = roomId
    }

    fun server(server: String) {
        this.server = server
    }

    fun isOW(isOW: Boolean) {
        this.isOW = isOW
    }

    /**
     * 初始化视频相关
     * @param isBack 是否是后置
     *
     */
    fun initMedia(isBack: Boolean) {
        // Only picks which side the camera uses the next time it opens. An already open track
        // keeps its camera until switchCamera is called.
        this.isBack = isBack
        this.faceMode = if (isBack) ENVIRONMENT_FACINGMODE else USER_FACINGMODE
    }

    /**
     * 加入房间
     */
    fun join() {
        // The server is checked first and the room second. Either failure only logs an error: no
        // listener is told and no socket is created.
        if (server.isNullOrEmpty()) {
            logger.error("请设置服务器地址！")
            return
        }

        if (roomId.isNullOrEmpty()) {
            logger.error("请填写房间ID！")
            return
        }

       // createSocketUrl writes the url field that the next line reads, so it has to run first,
       // and the field is always non-null after it.
       createSocketUrl(this.peerId)
        createSocket(url!!)
        // connect() returns right away. joinRoom runs later, from the "connect" handler that
        // createSocket registered before this call.
        socket!!.connect()
    }


    /**
     * 生成socket地址
     */
    private var url: String? = null
    private fun createSocketUrl(peerId: String?) {
        url = "$server/?peerId=${if (peerId == null)  userID+"-"+Utils.randomNumber() else peerId}&roomId=$roomId"
    }


    /**
     * Builds a TLS context with the platform's default key and trust managers, because null
     * arguments select the defaults. It returns null if the context cannot be created or
     * initialised.
     */
    private fun getSslSocketFactory(): SSLSocketFactory? {
        var ssfFactory: SSLSocketFactory? = null
        try {
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, null, SecureRandom())
            ssfFactory = sc.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ssfFactory
    }

    /**
     * 设置额外的 PeerAppData，保留字段不会被覆盖
     */
    fun setExtrasPeerAppData(key: String, value: Any) {
        // Reserved names and any key starting with "skey" are ignored, so "skeyA" is dropped while
        // "theme" is stored. "imAccount" is not reserved, but joinRoom overwrites it on every
        // connect. Entries must be set before the socket connects to reach roomObj.join.
        if (key != "displayName" && key != "isOwner"
            && key != "audioList" && key != "videoList"
            && key != "host" && key != "share"
            && key != "device" && !key.startsWith("skey")) {
            mAllPeerAppData[key] = value
        }
    }

    /**
     * Replaced each time join() runs. The room's "notify" handler in init dereferences it with !!,
     * so it must exist before the room emits notifications.
     */
    internal var socket: Socket? = null

    /**
     * 创建 SOCKET 连接
     */
    private fun createSocket(host: String) {
        logger.debug("createSocket = $url")
        try {
            // One client is installed as the library-wide default and also set on these options,
            // so both the websocket and HTTP calls use it.
            val okHttpClient: OkHttpClient =
                OkHttpClient.Builder()
                    .build()
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient)
            IO.setDefaultOkHttpCallFactory(okHttpClient)
            val opts = IO.Options()
            opts.callFactory = okHttpClient
            opts.webSocketFactory = okHttpClient
            // Limits the connection to websocket, with no polling transport to fall back on.
            opts.transports = arrayOf("websocket")
            socket = IO.socket(host, opts)
            // socket.io emits "connect" on every successful connection, including each reconnect,
            // so joinRoom runs again and builds a fresh LPeer each time.
            socket!!.on("connect") {
                Log.d(TAG, "EVENT_CONNECT:")
                this.joinRoom()
                networkStateListener?.onNetwork("EVENT_CONNECT", null)
                //历史消息
                MsgSendTransferStation.instance.serverHistory()

            }.on("disconnect") {
                Log.d(TAG, "EVENT_DISCONNECT:")
                // exit(true) stops the media and leaves the room, but keeps the socket, listeners,
                // RxBus subscriptions and audio manager, so a later "connect" can rejoin.
                // Exceptions are swallowed so the listener still gets EVENT_DISCONNECT.
                try {
                   this.exit(true)
                } catch (e: Exception) {
                }
                networkStateListener?.onNetwork("EVENT_DISCONNECT", null)
            }.on("reconnect") {
                Log.d(TAG, "EVENT_RECONNECT:")
                networkStateListener?.onNetwork("EVENT_RECONNECT", null)
            }.on("reconnecting") {
                networkStateListener?.onNetwork("EVENT_RECONNECTING", null)
            }.on("connect_error") { args ->
                for (j in args) {
                    // Each argument of the error event is logged on its own line.
                    Log.d(TAG, "EVENT_CONNECT_ERROR: $j")
                }
                networkStateListener?.onNetwork("EVENT_CONNECT_ERROR", null)
            }.on("connect_timeout") {
                Log.d(TAG, "EVENT_CONNECT_TIMEOUT:")
                networkStateListener?.onNetwork("EVENT_CONNECT_TIMEOUT", null)
            }.on("reconnect_failed") {
                Log.d(TAG, "EVENT_RECONNECT_FAILED:")
                networkStateListener?.onNetwork("EVENT_RECONNECT_FAILED", null)
            }.on("connecting") {
                Log.d(TAG, "EVENT_CONNECTING:")
                networkStateListener?.onNetwork("EVENT_CONNECTING", null)
            }
            // Notifications are passed to roomObj.handleNotification only while the room is
            // joined.
            socket!!.on("notification", createNotificationListener(this))
            // 监听消息
            socket?.on("pub-msg") { args ->
                if (!roomObj.joined()) return@on
                // The first argument is cast straight to JSONObject, so any payload that is not an
                // object makes this handler throw.
                val data = args[0] as JSONObject
                logger.debug( "New pub-msg came from server: $data")

                data.let {
                    onMsgEvenDataListener?.onPubMsg(data.toString())
                    //全局接收消息
                    MsgReceiveTransferStation.instance.pushMsg(data.toString(), "pub-msg")
                }
            }
            // Merges the changed fields into the target peer's app data, then forwards the raw
            // event. Example: old {displayName:"A", host:false} merged with data {host:true} gives
            // {displayName:"A", host:true}. A target that is not in mPeers is only forwarded.
            socket?.on("peer-data-changed") { args ->
                if (!roomObj.joined()) return@on
                val data = args[0] as JSONObject
                val peer = mPeers[data.getString("target")]
                val newValue = data.get("data")
                peer?.let {
                    val oldAppDateJson = it.getAppDataJson()
                    if (newValue is JSONObject) {
                        // The merge is shallow and each key replaces the old value. Nested objects
                        // are not combined.
                        newValue.keys().forEach { key ->
                            if(key is String) {
                                val value = newValue.get(key)
                                oldAppDateJson.put(key, value)
                            }
                        }
                    }
                    // The merged JSON is parsed into a new PeerAppData. When "data" is not an
                    // object, the peer's existing JSON is parsed again unchanged.
                    val strJson = oldAppDateJson.toString()
                    val newPeerAppData = JSONUtils.getInstance().fromJson<PeerAppData>(strJson, PeerAppData::class.java)
                    it.setPeerAppData(newPeerAppData)
                }
                MsgReceiveTransferStation.instance.pushMsg(data.toString(), "peer-data-changed")
                onMsgEvenDataListener?.onPeerDataChange(data.toString())
                logger.debug( "New peer-data-changed came from server: $data")


            }

            // Only forwarded to the receive station. No local producer state is changed here.
            socket?.on("producer-data-changed") { args ->
                if (!roomObj.joined()) return@on
                val data = args[0] as JSONObject
                MsgReceiveTransferStation.instance.pushMsg(data.toString(), "producer-data-changed")
                logger.debug( "New producer-data-changed came from server: $data")
            }

            // History replies are forwarded only if the room is already joined when they arrive.
            socket?.on("server-history") { args ->
                if (!roomObj.joined()) return@on
                val data = args[0] as JSONObject

                MsgReceiveTransferStation.instance.pushMsg(data.toString(), "server-history")
                logger.debug( "New peer-data-changed came from server: $data")
            }
            // Delete notices go to the listener first and then to the global receive station.
            socket?.on("del-msg") { args ->
                if (!roomObj.joined()) return@on
                val data = args[0] as JSONObject
                onMsgEvenDataListener?.onDeleteMsg(data.toString())
                MsgReceiveTransferStation.instance.pushMsg(data.toString(), "del-msg")
                logger.debug( "New peer-data-changed came from server: $data")
            }
            // Forwarded only; nothing in this class reacts to a "cl-closed" event.
            socket?.on("cl-closed") { args ->
                if (!roomObj.joined()) return@on
                val data = args[0] as JSONObject
                MsgReceiveTransferStation.instance.pushMsg(data.toString(), "cl-closed")
                logger.debug( "New peer-data-changed came from server: $data")

            }
            // Server requests reach the room whether or not it is joined. The reply travels back
            // in the socket acknowledgement.
            socket?.on("request", createSocketRequestListener(this))
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    private val AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation"
    private val AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl"
    private val AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter"
    private val AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression"

    private val MINI_WIDTH = "minWidth"
    private val MINI_HEIGHT = "minHeight"
    private val MINI_FRAMERATE = "minFrameRate"
    private val ENVIRONMENT_FACINGMODE = "environment"
    private val USER_FACINGMODE = "user"

    /**
     * Read by joinRoom at connect time, both to decide whether the camera opens and whether each
     * kind is produced.
     */
    private var isProduceAudio = true;

    private var isProduceVideo = true;
    
    /**
     * 是否开启 consume
     */
    internal var isConsume = true

    /**
     * Set whenever a camera stream is opened. While it is empty, switchCamera does nothing.
     */
    private var videoTrackId = ""

     /**
      * Holds the screen track id while sharing is active. stopScreen stops that track and then
      * clears the id.
      */
     internal var screenVideoTrackId = ""

    private var audioTrackId = ""

    /**
     * startCameraRx and startScreenRx send this as "facingMode"; switchCamera toggles it.
     */
    private var faceMode = USER_FACINGMODE

    /**
     * Uses KHBLib's application context, not this instance's context.
     */
    private val mCLVideoModule by lazy { _getWebRTCModule() }

    /**
     * Keyed by peer id. It holds the local LPeer and remote Peers, and is the lookup used by
     * handleConsumer, handleProducer and sendSetPeerData.
     */
    private val mPeers by lazy { HashMap<String, IUser>() }

    /**
     * Created in joinRoom and replaced on every connect. Producers are attached to it in
     * handleProducer.
     */
    internal var mlPeer: LPeer? = null

    /**
     * Three encodings are sent with the camera producer, with maxBitrate of 100000, 300000 and
     * 600000 bits per second from lowest to highest.
     */
    private val mEncodings by lazy {
        listOf(
            RtpEncoding(
                maxBitrate = 100000
            ), RtpEncoding(
                maxBitrate = 300000
            ), RtpEncoding(
                maxBitrate = 600000
            )
        )
    }
    /**
     * Empty, so the screen producer is created without explicit encodings.
     */
    internal val mScreenEncodings by lazy {
        listOf<RtpEncoding>()
    }

    /**
     * The source text is fixed on first access. If that happens before joinRoom, the id reads
     * "null", and it keeps the id of the first LPeer even after a reconnect builds a new one.
     */
    private val mAudioAppData by lazy {
        ConsumerAppData(
            source = "android-audio-${mlPeer?.id}",
            type = "android-audio",
            consumerSource = "mic"
        )
    }

    /**
     * Same rule as the audio data: the id inside source is captured on first access. This object
     * is what initLocalMedia changes broadcast on.
     */
    private val mVideoAppData by lazy {
        ConsumerAppData(
            source = "android-video-${mlPeer?.id}",
            type = "android-video",
            consumerSource = "webcam"
        )
    }

    private val mScreenAudioAppData by lazy {
        ConsumerAppData(
            source = "android-audio-${mlPeer?.id}",
            type = "android-audio",
            consumerSource = "mic"
        )
    }

     /**
      * Sent as the app data of the screen-share producer in startScreen.
      */
     internal val mScreenVideoAppData by lazy {
        ConsumerAppData(
            source = "android-video-screen-${mlPeer?.id}",
            type = "android-video-screen",
            consumerSource = "screen"
        )
    }

    private var videoWidth = "640"
    private var videoHeight = "360"
    private var frameRate = "20"

    /**
     * 媒体流
     */
    private var mMediaStream: MediaStream? = null

    /**
     * Backs the lazy mCLVideoModule, so every call in this class uses the same module obtained
     * from getInstance.
     */
    private fun _getWebRTCModule(): CLVideoModule {
        return CLVideoModule.getInstance(KHBLib.instance.appContext)
    }

    /**
     * The listener setters return this so they can be chained.
     */
    fun setOnActivityListener(activityListener: ActivityListener): Appv32 {
        this.activityListener = activityListener
        return this
    }

    fun setOnNetwrokStateListener(networkStateListener: NetworkStateListener): Appv32 {
        this.networkStateListener = networkStateListener
        return this
    }

    /**
     * 退出
     */
    fun leave() {
        // A full teardown: besides media and room, it drops the listeners, bus subscriptions,
        // socket and audio manager. A socket disconnect takes the lighter path through exit(true).
        exit(false)
    }
    private var isCameraOpen = false

    private var kHBDevicesListener: KHBDevicesListener? = null
    /**
     * The produce flags are reset first so that produce calls after a rejoin are not skipped.
     * EglUtil.release runs outside the try, in both modes.
     */
    private fun exit(isDisnnect: Boolean) {
        produceA = false
        produceV = false
        try {

            if (mlPeer != null && mMediaStream != null) {
                // Assumes the stream carries one video and one audio track at index 0, which is
                // how startCameraRx opens it. The tracks are stopped through the module by id.
                val videoTrackId = mMediaStream!!.videoTracks[0].id()
                val audioTrackId = mMediaStream!!.audioTracks[0].id()
                mCLVideoModule.mediaStreamTrackStop(videoTrackId)
                mCLVideoModule.mediaStreamTrackStop(audioTrackId)
                this.mMediaStream = null
            }
            roomObj.leave()
            mMediaStream = null
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            // Only an explicit leave disconnects and closes the socket. A disconnect event keeps
            // everything needed to rejoin.
            if(!isDisnnect){
                RxBus.unRegister(this)
                this.activityListener = null
                this.networkStateListener = null
                this.socket?.disconnect()
                this.socket?.close()
                audioManager?.let {
                    it.stop()
                    audioManager = null
                }
            }
        }
        EglUtil.release()
    }

    /**
     * 修改分辨率
     */
    fun changeResolution(videoConfig: VideoConfig?) {
        // A null config is ignored. The module changes the running capture, but the videoConfig
        // field stays as it was.
        videoConfig ?: return
        mCLVideoModule.changeResolution(videoConfig)

    }
    /**
     * 修改屏幕共享分辨率
     */
    fun changeScreenResolution(videoConfig: VideoConfig?) {
        // Same null rule as changeResolution, applied to the screen-share capture.
        videoConfig ?: return
        //修改分辨率
        mCLVideoModule.changeScreenResolution(videoConfig)

    }

    /**
     * 修改缩放，取值 1 到 10
     */
    fun changeZoom(zoom: Int){
        // Accepts only 1 to 10 inclusive, so 0 or 11 returns without calling the module.
        if(zoom < 1 || zoom > 10) return
        mCLVideoModule.changeZoom(zoom)
    }



    /**
     * 创建加入房间的对象
     * @return Room
     */
    internal val roomObj: Roomv32 by lazy { createRoomObj() }


    /**
     * 是否是初始化的摄像头
     */
    private var isInitLocalMedia = false

    /**
     * 是否初始化摄像头
     */
    fun isInitLocalMedia(isInit: Boolean) {
        // Only stores the flag.
        isInitLocalMedia = isInit
    }

    private var audioManager: AppRTCAudioManager? = null

    /**
     * Uses the application context and is called from init, so device routing starts at
     * construction. Only exit(false) stops the manager.
     */
    private fun createAudioManager(){
        audioManager = AppRTCAudioManager.create(context.applicationContext)
        Log.d(TAG, "Starting the audio manager...")
        audioManager?.start(object : AppRTCAudioManager.AudioManagerEvents {
            override fun onAudioDeviceChanged(selectedAudioDevice: AppRTCAudioManager.AudioDevice?, availableAudioDevices: Set<AppRTCAudioManager.AudioDevice>) {
                onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices)
            }
        })
    }
        // This method is called when the audio manager reports audio device change,
        // e.g. from wired headset to speakerphone.
    private fun onAudioManagerDevicesChanged(
        device: AppRTCAudioManager.AudioDevice?, availableDevices: Set<AppRTCAudioManager.AudioDevice>) {
            Log.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device)
        // Device changes reported before a KHBDevicesListener is set are only logged.
        kHBDevicesListener?.onAudioDevicesChanged(device, availableDevices)
    }

    /**
     * 获取当前音频设备
     */
    fun getCurrentDevices(): AppRTCAudioManager.AudioDevice? {
        // Returns null once leave() has stopped and cleared the manager.
        return audioManager?.selectedAudioDevice
    }

    private var isSpeakerphoneOn = true
    /**
     * The requested value is always stored, but it is applied, and true is returned, only while
     * the selected device is the speakerphone. With a wired headset selected it returns false and
     * leaves the manager alone, yet getSpeakerphoneOn still reports the stored value.
     */
    fun setSpeakerphoneOn(on: Boolean):Boolean {
        isSpeakerphoneOn = on
        val device = getCurrentDevices()
        if (device == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
            audioManager?.setSpeakerphoneOn(on)
            return true
        }
        return false
    }

    fun getSpeakerphoneOn():Boolean {
        return isSpeakerphoneOn
    }

    private fun getSavedIsSpeakerPhoneOn():Boolean {
        return audioManager?.savedIsSpeakerPhoneOn?:false
    }

    /**
     * 设置媒体配置
     */
    fun isProduce(openCamera: Boolean, openMic: Boolean){
        // Must be set before the socket connects, because joinRoom reads both flags in its media
        // stages.
        isProduceVideo = openCamera
        isProduceAudio = openMic
    }

    fun setOnKHBDevicesListener(kHBDevicesListener: KHBDevicesListener): Appv32 {
        this.kHBDevicesListener = kHBDevicesListener
        return this
    }
    /**
     * 发送消息
     */
    fun sendChatMessage(msg: ChatMessage, toPid: String?) {
      // Sending is delegated entirely to the global send station.
      MsgSendTransferStation.instance.sendChatMessage(msg, toPid)
    }

    /**
     * 接收消息
     */
    fun setOnMessageListener(listener: OnMsgEvenDataListener) {
        // The chat subscription made in initMsgObsverble reads this field on each event, so
        // replacing the listener takes effect right away.
        this.onMsgEvenDataListener = listener
     }

    /**
     * Delivers chat events on the Android main thread. Each call adds another subscription, and
     * init already makes one, so an extra call makes every event arrive once per subscription.
     */
    fun initMsgObsverble() {
        val o = RxBus.observe<ChatEventData>()
        val disposable = o.observeOn(AndroidSchedulers.mainThread()).subscribe {
            logger.debug("AppChatEventData onMsgEvenDataListener = $onMsgEvenDataListener  chatEvent = $it")
            onMsgEvenDataListener?.onChatEven(it)
        }
        disposable.registerInBus(this)
    }

    /**
     * 发送自定义消息
     */
    fun sendPubMsg(msgId: String, msgName: String, save: Int = 0, to: String, data: JSONObject, response: KHBAck) {
        // When the room is not joined it returns at once and response is never called. The ack
        // hands over the server's raw argument array.
        if (!roomObj.joined()) return
        val json = JSONObject()
        json.put("id", msgId)
        json.put("save", save)
        json.put("to", to)
        json.put("name", msgName)
        json.put("body", data)

        socket?.emit("pub-msg", json, Ack { ack ->
            response.call(ack)
        })
    }

    /**
     * 删除消息
     */
    fun delMsg(msgId: String, to: String, response: KHBAck) {
        // Same join precondition as sendPubMsg: nothing is sent and response is not called while
        // the room is not joined.
        if (!roomObj.joined()) return
        val json = JSONObject()
        json.put("id", msgId)
        json.put("to", to)
        socket?.emit("del-msg", json, Ack { ack ->
            response.call(ack)
        })

    }

    /**
     * 设置 PeerData
     */
    fun sendSetPeerData(peerId: String, to: String?, data: JSONObject, response: KHBAck) {
        // When the room is not joined it returns without calling response.
        if (!roomObj.joined()) return
        // When the target is this client, the fields are merged into the local peer's app data
        // JSON before the server is asked. The own entry was added by joinRoom under this same id.
        if(this.peerId == peerId){
            //修改本地peerData
            val peer = mPeers[peerId]
            data.keys().forEach { key ->
                if(key is String){
                    val oldAppDateJson = peer!!.getAppDataJson()
                    val value = data.get(key)
                    oldAppDateJson.put(key, value)
                }
            }
        }
        val json = JSONObject()
        // A null or empty recipient becomes "_all_".
        json.put("to", if (to.isNullOrEmpty()) "_all_" else to)
        json.put("target", peerId)
        json.put("data", data)
        logger.debug( "sendSetPeerData $json")

        socket?.emit("set-peer-data", json, Ack { ack ->
            logger.debug( "sendSetPeerData it = $ack")
            // Unlike sendPubMsg, the ack's argument array is wrapped in another array, so response
            // gets a one-element array whose element is the server's argument array.
            response.call(arrayOf<Any>(ack))
        })
    }

    /**
     * 设置 ProducerData
     */
    private fun sendSetProducerData(localPeerId: String, to: String, producerId: String, data: JSONObject, response: KHBAck) {
        if (!roomObj.joined()) return
        val json = JSONObject()
        json.put("to", to)
        json.put("target", localPeerId)
        json.put("producerId", producerId)
        json.put("data", data)
        socket?.emit("set-producer-data", json, Ack { ack ->
            response.call(ack)
        })
    }

    /**
     * The callback is handed to the module unchanged.
     */
    fun setSamplesReadyCallback(callback: JavaAudioDeviceModule.SamplesReadyCallback){
        mCLVideoModule.setSamplesReadyCallback(callback)
    }

    /**
     * 开启音频录制
     * @param filePath 保存的文件路径 不含文件名
     * @param fileName 文件名
     * @return 默认自动随机 filePath 和 fileName 会导致这两个字段无效 true 为正常开启
     */
    fun startRecordAudio(filePath: String, fileName: String, extension: AudioFileExtension, khbAudioRecordCallback: KHBAudioRecordCallback): Boolean {
        // Returns false without calling the module, or the callback, while the room is not joined.
        return if(this.roomObj.joined()){
                mCLVideoModule.startSaveRecordAudio(filePath, fileName, extension, khbAudioRecordCallback)
            } else false
    }

    /**
     * 停止音频录制
     * @param isSave 是否保存 true 为保存
     */
    fun stopRecordAudio(isSave: Boolean){
        // Does nothing while the room is not joined.
        if (!this.roomObj.joined()) return
            mCLVideoModule.stopSaveRecordAudio(isSave)
    }

    /**
     *断开语音连接
     */
    internal var mIsDisconnectAudio = false
    /**
     * Turns off the local track of every audio producer and consumer. Their server-side pause
     * state is not changed, and the flag records the muted state.
     */
    fun disconnectVoice() {
        mIsDisconnectAudio = true
        val producers = roomObj.get_producers()
        val find = producers.filter { it.value.kind() == "audio" }
        find.values.forEach {
            it.enableTrack(false)
        }
        val consumers = roomObj.get_consumers()
        val findConsumers = consumers.filter { it.value.kind == "audio" }
        findConsumers.values.forEach {
            it.enableTrack(false)
        }

    }

    /**
     *连接语音
     */
    fun connectVoice() {
        // Producers are re-enabled unconditionally.
        mIsDisconnectAudio = false
        val producers = roomObj.get_producers()
        val find = producers.filter { it.value.kind() == "audio" }
        find.values.forEach {
            it.enableTrack(true)
        }
        val consumers = roomObj.get_consumers()
        val findConsumers = consumers.filter { it.value.kind == "audio" }
        findConsumers.values.forEach {
            // A consumer that is paused, for example by sound(false), keeps its track disabled.
            if(!it.paused()){
                it.enableTrack(true)
            }
        }

    }

    /**
     * 停止媒体轨道
     */
    fun stopProduce(){
        // The camera stream is stopped first, then every producer of the local peer is closed. The
        // flags are reset so produceAudio and produceVideo can publish again.
        if(mlPeer != null){
            if(mMediaStream != null){
                val videoTrackId = mMediaStream!!.videoTracks[0].id()
                val audioTrackId = mMediaStream!!.audioTracks[0].id()
                mCLVideoModule.mediaStreamTrackStop(videoTrackId)
                mCLVideoModule.mediaStreamTrackStop(audioTrackId)
                mMediaStream = null
            }

            // The producers are copied into a separate list and closed from that copy, not while
            // walking the peer's own collection.
            val producersVal = mutableListOf<Producer>()
            val list = mlPeer?.producers()
            list?.let {
                for (item in it) {
                    producersVal.add(item)
                }
            }
            for (item in producersVal) {
                item.close()
            }
        }
        produceV = false
        produceA = false
    }

    /**
     * 初始化本地连接
     * @param isAudioBroadcast 是否开启音频
     * @param isVideoBroadcast 是否开启视频
     * @param isVideoPause 是否暂停视频
     * @param isAudioPause 是否暂停音频
     */
    fun initLocalMedia(isAudioBroadcast: Boolean, isVideoBroadcast: Boolean, isVideoPause: Boolean = false, isAudioPause: Boolean = false) {
        // Reading these lazy app-data objects here fixes their source ids if they have not been
        // read yet, so calling this before joinRoom leaves "null" in them.
        mAudioAppData.broadcast = isAudioBroadcast
        mVideoAppData.broadcast = isVideoBroadcast
        //视频请求数据
        initLocalMedia(isVideoPause, isAudioPause)
    }

    /**
     * With no stream yet, the camera is opened once and both kinds are produced from it. Each
     * produce call returns early once its flag is set.
     */
    private fun initLocalMedia(isVideoPause: Boolean = false, isAudioPause: Boolean = false){
        // mMediaStream holds the single camera-and-microphone stream that all produce paths share.
        // exit and stopProduce stop its tracks and clear it.
        if (mMediaStream != null) {
            produceAudio(isAudioPause)
            produceVideo(isVideoPause)
            return
        }
        // If permissions are denied or opening fails, the error is only printed and nothing is
        // produced.
        openCameraRx().subscribe({ stream ->
            val videoTrack = stream.videoTracks[0]
            val audioTrack = stream.audioTracks[0]
            videoTrackId = videoTrack.id()
            audioTrackId = audioTrack.id()
            // Both tracks start disabled. The producer success handler then enables each one as
            // !paused.
            videoTrack.setEnabled(false)
            audioTrack.setEnabled(false)
            this.mMediaStream = stream
            produceAudio(stream, isAudioPause)
            produceVideo(stream, isVideoPause)
        }, {
            it.printStackTrace()
        })
    }

    /**
     * When no nickname is set, the display name is a fixed prefix followed by Date().time in
     * milliseconds, so it differs on each connect.
     */
    private fun getNickname() : String{
        return if (nickname.isNullOrEmpty()){"Android手机端${Date().time}"} else{this.nickname}!!
    }

    /**
     * 加入房间
     */
    private fun joinRoom() {
        // LPeer receives the raw nickname, which may be null, while the app data gets
        // getNickname()'s fallback.
        mlPeer = LPeer(peerId, nickname)
        mlPeer?.isOW = isOW // the creator (ConfRoom.seltIsOW reads it from the local user)
        val peerAppData = PeerAppData()
        peerAppData.setOwner(isOW)
        peerAppData.setDisplayName(getNickname())
        peerAppData.setImAccount(if(imAccount.isNullOrEmpty()) "" else imAccount!!)
        // These device sources use the same "android-audio-<id>" and "android-video-<id>" pattern
        // as mAudioAppData and mVideoAppData.
        peerAppData.audioList.add(PeerDevice("android-audio-${mlPeer?.id}","android-audio"))
        peerAppData.videoList.add(PeerDevice("android-video-${mlPeer?.id}","android-video"))
        // These writes go into the same map as the extras from setExtrasPeerAppData, and replace
        // any values the caller tried to set under these keys.
        mAllPeerAppData["imAccount"] = peerAppData.getImAccount()
        mAllPeerAppData["isOwner"] = peerAppData.isOwner()
        mAllPeerAppData["displayName"] = peerAppData.getDisplayName()
        mAllPeerAppData["device"] = peerAppData.getDevice()
        mAllPeerAppData["host"] = peerAppData.getHost()
        mAllPeerAppData["share"] = peerAppData.getShare()
        mAllPeerAppData["audioList"] = peerAppData.getAudioList()
        mAllPeerAppData["videoList"] = peerAppData.getVideoList()

        logger.debug("devTestJosn" + JSONUtils.getInstance().toJson(mAllPeerAppData))

        mlPeer?.appData = peerAppData
        // The JSON copy includes the extras, while the PeerAppData object holds only the fields
        // set above.
        mlPeer?.mAppDataJson = JSONObject(JSONUtils.getInstance().toJson(mAllPeerAppData))

        // Each later stage passes on either the MediaStream or a marker value. Stages check with
        // "is MediaStream", so a marker skips straight to the end. Example: video off, audio on,
        // no stream yet: the camera opens, only audio is produced, and the chain ends with
        // "media-done". Any error, such as denied permissions, reaches onError with its message.
        roomObj.join(peerId, mAllPeerAppData)

                .flatMap {
                    // The local peer is stored and reported first, then every peer the join result
                    // returns.
                    if(mlPeer != null){
                        mlPeer?.id!!.let { id ->
                            mPeers[id]= mlPeer!!
                            activityListener?.onUserJoin(mlPeer!!)
                        }
                    }

                    // The join result is cast to a list of Peer, so any other result type fails
                    // the chain.
                    for (item in (it as List<Peer>)) {
                        handlePeer(item)
                    }
                    logger.debug("roomObj.join createTransport")

                    // A marker is emitted because this stage has no stream to pass on yet.
                    Observable.create(joinRoomEmptySubscribe())

                }.flatMap {
                    // With audio or video wanted, an existing stream is reused; the camera is
                    // opened only when no stream exists yet.
                    if(isProduceVideo || isProduceAudio){
                        //开启音视频
                        mMediaStream?.let { stream -> Observable.just(stream) } ?: openCameraRx()
                    } else{
                        //无需开启音视频
                        Observable.create(joinRoomSkipSubscribe())
                    }

                }.flatMap {
                    //开启本地音视频时，执行这一步，

                        if (it is MediaStream) {
                            // These steps repeat openCameraRx's id bookkeeping so that a reused
                            // stream sets the ids as well.
                            val vT = it.videoTracks[0]
                            val aT = it.audioTracks[0]
                            videoTrackId = vT.id()
                            audioTrackId = aT.id()
                            vT.setEnabled(false)
                            aT.setEnabled(false)
                            mMediaStream = it
                            // The stream is passed on so that the audio and video stages can
                            // produce from it.
                            Observable.create(createJoinRoomStreamSubscribe(it))
                        } else {
                            Observable.create(joinRoomNoStreamSubscribe())
                        }

            }.flatMap {
//判断是否需要推流
                        if (it is MediaStream) {
                            // produceAudio subscribes on its own, so the chain does not wait for
                            // the producer to succeed.
                            if(isProduceAudio){
                                produceAudio(it)
                            }
                            Observable.create(createJoinRoomAudioSubscribe(it))
                        } else {
                            Observable.create(joinRoomNoAudioSubscribe())
                        }
                    }.flatMap {
//判断是否需要推流
                        if (it is MediaStream) {
                            // As with audio, the chain moves on without waiting for the video
                            // producer. onJoinSucceed can therefore fire before any producer
                            // exists.
                            if(isProduceVideo) {
                            //推流视频
                                produceVideo(it)
                            }
                            Observable.create(joinRoomVideoDoneSubscribe())
                        } else {
                            Observable.create(joinRoomNoVideoSubscribe())
                        }
                    }.subscribe({
// 加入房间的成功
                        activityListener?.onJoinSucceed()
                    }, {
                        // An error with no message is reported as an empty string.
                        activityListener?.onError(it.message?:"")
                        it.printStackTrace()
                    })


    }

    /**
     * Set only once the room accepts the camera producer. exit and stopProduce clear it.
     */
    private var produceV = false
    private fun produceVideo(stream: MediaStream, paused: Boolean = false){
        // Stops a second camera producer once the first has succeeded.
        if(produceV) return
        val videoTrack = stream.videoTracks[0]
        // The camera track is sent with the three mEncodings, and results are handled on the main
        // thread.
        roomObj.produce(videoTrack, mEncodings, CodecOptions(null, null, null, null, 1000), mVideoAppData, paused)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                logger.debug("producer is produce success $it")
                //把视频绑定到 Peer 上
                val producer = it as Producer
                // The track is enabled according to the paused argument, and the producer is
                // tagged with the local peer id, or "" when there is none.
                producer.getTrack()?.setEnabled(!paused)
                val id = mlPeer?.id?:""
                producer.setPeerId(id)
                handleProducer(producer)
                produceV = true;
            }, {
                //开启视频的失败
                it.printStackTrace()
            })
    }

    /**
     * Set only once the room accepts the microphone producer. exit and stopProduce clear it.
     */
    private var produceA = false
    /**
     * Produces from the existing stream, or opens the camera first. An opened stream keeps both
     * tracks disabled and only audio is produced.
     */
    fun produceAudio(isAudioPause: Boolean = false){
        val stream = mMediaStream
        if (stream != null){
            produceAudio(stream, isAudioPause)
        } else {
            // 本地视频音视频
            openCameraRx().subscribe({ openedStream ->
                if(openedStream != null){
                    val videoTrack = openedStream.videoTracks[0]
                    val audioTrack = openedStream.audioTracks[0]
                    videoTrackId = videoTrack.id()
                    audioTrackId = audioTrack.id()
                    videoTrack.setEnabled(false)
                    audioTrack.setEnabled(false)
                    mMediaStream = openedStream
                }
                //推流音频
                produceAudio(openedStream, isAudioPause)
            }, {
                //开启本地音频的失败
                it.printStackTrace()
            })
        }
    }

    /**
     * The video counterpart of produceAudio(Boolean): same reuse-or-open rule, then only video is
     * produced.
     */
    fun produceVideo(isVideoPause: Boolean = false){
        val stream = mMediaStream
        if (stream != null){
            produceVideo(stream, isVideoPause)
        } else {
            // 本地视频音视频
            openCameraRx().subscribe({ openedStream ->
                if(openedStream != null){
                    val videoTrack = openedStream.videoTracks[0]
                    val audioTrack = openedStream.audioTracks[0]
                    videoTrackId = videoTrack.id()
                    audioTrackId = audioTrack.id()
                    videoTrack.setEnabled(false)
                    audioTrack.setEnabled(false)
                    mMediaStream = openedStream
                }
                //推流视频
                produceVideo(openedStream, isVideoPause)
            }, {
                //开启本地视频的失败
                it.printStackTrace()
            })
        }
    }

    private fun produceAudio(stream: MediaStream, paused: Boolean = false){
        // Stops a second microphone producer once the first has succeeded.
        if(produceA) return
        val audioTrack = stream.audioTracks[0]
        // Unlike produceVideo, there is no observeOn here, so the success handler runs on
        // whichever thread produce emits on.
        roomObj.produce(audioTrack, codecOptions = CodecOptions(1, null, 1), appData = mAudioAppData, paused = paused)
            .subscribe({
      //把音频创建好，绑定到 Peer 上
            logger.debug("producer is produce success $it")
            // Same bookkeeping as for video: the track follows !paused, and the producer is tagged
            // with the local peer id and attached through handleProducer.
            val producer = it as Producer
            producer.getTrack()?.setEnabled(!paused)
            val id = mlPeer?.id?:""
            producer.setPeerId(id)
            handleProducer(producer)
            produceA = true
        }, {
      //开启音频的失败
            it.printStackTrace()
        })
    }

    /**
     * 监听生产者状态
     */
    private fun setProducerPAndR(producer: Producer){
        // Event argument 0 is taken as the source text and argument 1 as the ConsumerAppData.
        // Arguments that are missing or of another type fall back to "" and an empty
        // ConsumerAppData.
        producer.on("resume"){
            val source = it.getOrNull(0) as? String? ?: ""
            val extras = it.getOrNull(1) as? ConsumerAppData? ?: ConsumerAppData()
            val ccs = ContentChangeStatus()
            ccs.setSourceType("producer")
            ccs.setStatus("resume")
            ccs.setSource(source)
            ccs.setExtras(extras)
            ccs.setContent(producer)
            activityListener?.onContentChangeStatus(ccs)
        }
        producer.on("pause"){
            val source = it.getOrNull(0) as? String? ?: ""
            val extras = it.getOrNull(1) as? ConsumerAppData? ?: ConsumerAppData()
            val ccs = ContentChangeStatus()
            ccs.setSourceType("producer")
            ccs.setStatus("pause")
            ccs.setSource(source)
            ccs.setExtras(extras)
            ccs.setContent(producer)
            activityListener?.onContentChangeStatus(ccs)
        }
    }
    private fun enableCamera(enable: Boolean) {
        try {
            if(videoTrackId.isNotEmpty()){
                mCLVideoModule.mediaStreamTrackEnabled(videoTrackId, enable)
            }
        } catch (e: Throwable) {
            logger.error(e.message!!)
        }
    }

    private fun enableMic(enable: Boolean) {
        try {
            if(audioTrackId.isNotEmpty()){
                mCLVideoModule.mediaStreamTrackEnabled(audioTrackId, enable)
            }
        } catch (e: Throwable) {
            logger.error(e.message!!)
        }
    }

    /**
     * Pauses or resumes every audio consumer of every room peer with an empty JSON payload. Unlike
     * disconnectVoice, this changes the paused state that connectVoice checks.
     */
    fun sound(isOpen: Boolean) {
        val peers = roomObj.peers()
        for (peer in peers) {
            val consumers = peer.consumers()
            if (consumers != null && consumers.size > 0) {
                for (consumer in consumers) {
                    if (consumer.kind == "audio") {
                        if(isOpen){
                            consumer.resume(JsonObject())
                        }else {
                            logger.debug("APPV32 pause()")
                            consumer.pause(JsonObject())
                        }
                    }
                }
            }
        }
    }

    /**
     * 关闭摄像头
     */
    @Deprecated("")
    private fun closeCamera() {
        try {
            if(videoTrackId.isNotEmpty()){
                mCLVideoModule.mediaStreamTrackStop(videoTrackId)
                isCameraOpen = false
            }
        } catch (e: Throwable) {
            logger.error(e.message!!)
        }
    }

    /**
     * 切换摄像头
     */
    fun switchCamera() {

        // Nothing happens while no camera track is open.
        videoTrackId.let {
            if (!it.isNullOrEmpty()) {
                // Toggling faceMode keeps it matched with the live camera. Example: "user" becomes
                // "environment", and a later reopen uses the back camera.
                faceMode = if (faceMode == ENVIRONMENT_FACINGMODE) USER_FACINGMODE else ENVIRONMENT_FACINGMODE
                mCLVideoModule.mediaStreamTrackSwitchCamera(it)
            }
        }

    }

    /**
     * A peer whose id is already in the map replaces that entry and is reported as joining again.
     */
    private fun handlePeer(peer: Peer) {
        // The close listener is attached before the peer is stored and reported, so a leave after
        // the join is still reported.
        peer.on("close") {
            activityListener?.onUserLeave(peer)
        }

        mPeers[peer.id] = peer
        activityListener?.onUserJoin(peer)
    }

    /**
     * Consumers arrive here only from the server request listener, and only while isConsume is
     * true.
     */
    internal fun handleConsumer(consumer: Consumer) {

        // A closed transport is only logged. The separate "close" event is what reports removal of
        // the content.
        consumer.on("transportclose", handleConsumerTransportClose())

        consumer.on("close") {
            activityListener?.onRemoveContent(consumer)
        }
        consumer.on("resume"){
            val source = it.getOrNull(0) as? String? ?: ""
            val extras = it.getOrNull(1) as? ConsumerAppData? ?: ConsumerAppData()
            val ccs = ContentChangeStatus()
            ccs.setSourceType("consumer")
            ccs.setStatus("resume")
            ccs.setSource(source)
            ccs.setExtras(extras)
            ccs.setContent(consumer)
            activityListener?.onContentChangeStatus(ccs)
        }
        consumer.on("pause"){
            val source = it.getOrNull(0) as? String? ?: ""
            val extras = it.getOrNull(1) as? ConsumerAppData? ?: ConsumerAppData()
            val ccs = ContentChangeStatus()
            ccs.setSourceType("consumer")
            ccs.setStatus("pause")
            ccs.setSource(source)
            ccs.setExtras(extras)
            ccs.setContent(consumer)
            activityListener?.onContentChangeStatus(ccs)
        }
        // A consumer is attached only when its peer id maps to a Peer. Otherwise it is still
        // reported to the listener, just without a peer.
        val peer = mPeers[consumer.getPeerId()]


        if (peer is Peer) {
            peer.addConsumer(consumer)
            consumer.peer = peer
        }
        // The second argument is true for consumers here and false for producers in
        // handleProducer.
        activityListener?.onAddContent(consumer, true)
    }

    /**
     * Every local producer passes through here: camera, microphone and screen.
     */
    internal fun handleProducer(producer: Producer) {

        val peer = mPeers[producer.getPeerId()]
        setProducerPAndR(producer)
        producer.on("close") {
            activityListener?.onRemoveContent(producer)
        }
        // Only an LPeer takes producers. If the id is missing from the map, the producer is
        // reported without an owner.
        if (peer is LPeer) {
            peer.addProducer(producer)
            producer.setLPeer(peer)
        }
        activityListener?.onAddContent(producer, false)
    }

    /**
     * 打开本地摄像头
     */
    private fun openCameraRx(): Observable<MediaStream> {
        // Permissions are asked for only when camera, microphone or storage is missing. On denial
        // the error text ends with the number of denied permissions.
        return Observable.create<Unit> { e ->
            val permissions = AndPermission.hasPermissions(context, Permission.Group.CAMERA, Permission.Group.MICROPHONE, Permission.Group.STORAGE)
            if (permissions) {
                e.onNext(Unit)
            } else {
                AndPermission.with(context).runtime().permission(Permission.Group.CAMERA, Permission.Group.MICROPHONE, Permission.Group.STORAGE).onGranted {
                    e.onNext(Unit)
                }.onDenied {
                    e.onError(Throwable("本地音频/视频获取权限失败 ${it.size}"))
                }.start()
            }

        }.flatMap {

            // The camera opens only after permission has been confirmed.
            startCameraRx()
        }.flatMap {
            val vT = it.videoTracks[0]
            val aT = it.audioTracks[0]
            videoTrackId = vT.id()
            audioTrackId = aT.id()
            // The stream is emitted without completing, so callers receive onNext and never
            // onComplete.
            Observable.create<MediaStream> { e ->
                e.onNext(it)
            }
        }
    }

    /**
     * 打开摄像头
     */
    private fun startCameraRx(): Observable<MediaStream> {
        // The map shape is audio {mandatory:{}} and video {mandatory:{minWidth, minHeight,
        // minFrameRate}, facingMode}. Example: width 1280, height 720 and fps 15 become the
        // strings "1280", "720" and "15".
        val constraints: MutableMap<String, Any> = HashMap()
        val audioConstraints: MutableMap<String, Any> = HashMap()
        val mandatory: MutableMap<String, Any> = HashMap()
        audioConstraints["mandatory"] = mandatory
        constraints["audio"] = audioConstraints

        val videoConstraints: MutableMap<String, Any> = HashMap()
        val videoMandatory: MutableMap<String, Any> = HashMap()
        videoMandatory[MINI_WIDTH] = videoConfig?.width.toString()
        videoMandatory[MINI_HEIGHT] = videoConfig?.height.toString()
        videoMandatory[MINI_FRAMERATE] = videoConfig?.fps.toString()
        videoConstraints["mandatory"] = videoMandatory
        videoConstraints["facingMode"] = faceMode
        constraints["video"] = videoConstraints
        return mCLVideoModule.getUserMedia(constraints)

    }

      /**
     * 打开屏幕共享
     */
    private fun startScreenRx(screenIntent: Intent, videoConfig: VideoConfig): Observable<MediaStream> {
        // Uses the same constraint shape as startCameraRx, filled from the given config instead of
        // the videoConfig field. The intent is passed to the module together with the constraints.
        val constraints: MutableMap<String, Any> = HashMap()
        val audioConstraints: MutableMap<String, Any> = HashMap()
        val mandatory: MutableMap<String, Any> = HashMap()
        audioConstraints["mandatory"] = mandatory
        constraints["audio"] = audioConstraints

        val videoConstraints: MutableMap<String, Any> = HashMap()
        val videoMandatory: MutableMap<String, Any> = HashMap()
        videoMandatory[MINI_WIDTH] = videoConfig.width.toString()
        videoMandatory[MINI_HEIGHT] = videoConfig.height.toString()
        videoMandatory[MINI_FRAMERATE] = videoConfig.fps.toString()
        videoConstraints["mandatory"] = videoMandatory
        videoConstraints["facingMode"] = faceMode
        constraints["video"] = videoConstraints
        return mCLVideoModule.getUserScreenMedia(screenIntent,constraints)

    }

    /**
     * 停止屏幕共享
     */
    fun stopScreen() {
        // Does nothing when no screen track id is held.
        if(screenVideoTrackId.isNotEmpty()){
            mCLVideoModule.mediaStreamTrackStop(screenVideoTrackId)
            screenVideoTrackId = ""
        }
    }

    /**
     * 开启屏幕共享
     */
    fun startScreen(screenIntent: Intent) {
        // The orientation is read when the chain is subscribed, which here is immediately.
        Observable.just(Unit).flatMap {
            val orient = context.resources.configuration.orientation
            // Landscape uses VideoUtils.RSL720; every other orientation uses RS720.
            val vc = if (orient == Configuration.ORIENTATION_LANDSCAPE) {
                // landscape
                VideoUtils.instance.RSL720
            } else {
                VideoUtils.instance.RS720
            }
            startScreenRx(screenIntent, vc)
        }.subscribe({ stream ->
            //推流屏幕共享
            val screenTrack = stream.videoTracks[0]
            screenVideoTrackId = screenTrack.id()
            // The screen track is produced unpaused, with no encodings and default codec options,
            // and results are handled on the main thread.
            roomObj.produce(screenTrack, mScreenEncodings, CodecOptions(), mScreenVideoAppData, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val producer = it as Producer
                    producer.setPeerId(mlPeer?.id ?: "")
                    handleProducer(producer)
                }, {
                    logger.error("produce screen " + it.message)
                })
        }, {
            logger.error("media send " + it.message)
        })
    }

    /**
     * Called once, by the lazy roomObj, whose first read is in init, so the room exists from
     * construction onward.
     */
    private fun createRoomObj(): Roomv32 = Roomv32(Logger("Roomv32"))

    // Markers of the join chain: a stage that has no media stream to pass on emits one of these.
    private fun joinRoomEmptySubscribe() = ObservableOnSubscribe<Any> { it.onNext("joined"); it.onComplete() }
    private fun joinRoomSkipSubscribe() = ObservableOnSubscribe<Any> { it.onNext("no-media"); it.onComplete() }
    private fun joinRoomNoStreamSubscribe() = ObservableOnSubscribe<Any> { it.onNext("no-stream"); it.onComplete() }
    private fun joinRoomNoAudioSubscribe() = ObservableOnSubscribe<Any> { it.onNext("no-audio"); it.onComplete() }
    private fun joinRoomVideoDoneSubscribe() = ObservableOnSubscribe<Any> { it.onNext("media-done"); it.onComplete() }
    private fun joinRoomNoVideoSubscribe() = ObservableOnSubscribe<Any> { it.onNext("no-video"); it.onComplete() }
    /**
     * These two emit the stream itself, and that is what the later "is MediaStream" checks in
     * joinRoom detect.
     */
    private fun createJoinRoomStreamSubscribe(stream: MediaStream) = ObservableOnSubscribe<Any> { it.onNext(stream); it.onComplete() }
    private fun createJoinRoomAudioSubscribe(stream: MediaStream) = ObservableOnSubscribe<Any> { it.onNext(stream); it.onComplete() }

    /**
     * Only logs. Removal of the content is reported through the consumer's "close" event instead.
     */
    private fun handleConsumerTransportClose(): (Array<Any>) -> Unit = { logger.debug("consumer transport closed") }

    /**
     * Server notifications (new peer, peer or consumer closed, active speaker...) go to the room.
     */
    private fun createNotificationListener(app: Appv32) = Emitter.Listener { args ->
        val notification = args.getOrNull(0) as? JSONObject ?: return@Listener
        // Arguments that are not a JSONObject are ignored. While the room is not joined,
        // notifications are only logged.
        logger.debug("New notification from server: $notification")
        if (app.roomObj.joined()) app.roomObj.handleNotification(notification)
    }

    /**
     * Server requests (newConsumer) go to the room; the answer goes back in the acknowledgement.
     */
    private fun createSocketRequestListener(app: Appv32) = Emitter.Listener { args ->
        val request = args.getOrNull(0) as? JSONObject ?: return@Listener
        // The ack, if there is one, is expected as the last argument.
        val ack = args.lastOrNull() as? Ack
        logger.debug("New request from server: $request")
        app.roomObj.handleServerRequest(request).subscribe({
            // With isConsume false the consumer is not handed to handleConsumer, and the server
            // still gets ok true.
            if (it is Consumer && app.isConsume) app.handleConsumer(it)
            ack?.call(JSONObject().put("ok", true))
        }, {
            // Errors from the room are returned to the server as ok false with the error message.
            ack?.call(JSONObject().put("ok", false).put("error", it.message))
        })
    }

    /**
     * Camera and microphone may be used.
     */
    fun checkPermissions(activity: Activity): Boolean =
        AndPermission.hasPermissions(activity, Permission.Group.CAMERA, Permission.Group.MICROPHONE)

    fun pauseAudio(producer: Producer?) {
        // These four methods are identical apart from their names and do not check the producer's
        // kind. A null producer is ignored, and the producer's own app data is passed along.
        producer?.pause(producer.getAppData())
    }

    fun resumeAudio(producer: Producer?) {
        producer?.resume(producer.getAppData())
    }

    fun pauseVideo(producer: Producer?) {
        producer?.pause(producer.getAppData())
    }

    fun resumeVideo(producer: Producer?) {
        producer?.resume(producer.getAppData())
    }

    /**
     * The host's voice is connected when the meeting starts.
     */
    fun startConnectVoice() {
        // Delegates to connectVoice.
        connectVoice()
    }

    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .build()
    }

    /**
     * Holds the extras plus the reserved fields written in joinRoom. It is sent with every
     * roomObj.join and is kept across reconnects.
     */
    private var mAllPeerAppData = HashMap<String, Any>()

    init {
        // The audio manager starts first, then the room listeners are set up, then the RxBus
        // subscriptions.
        createAudioManager()
        // 监听本地房间事件
        roomObj.on("newpeer") {
            // Argument 0 must be a Peer, which then goes through handlePeer like the peers
            // returned at join.
            val peer = it[0] as Peer
            logger.debug("A new Peer joined the Room: ${peer.id}")
            handlePeer(peer)
        }
        roomObj.on("activeSpeaker") {
            logger.debug("New active-speaker from server: ${it[0]}")
            // Argument 0 is the speaker's peer id.
            val peerId = it[0] as String
            activityListener?.onActiveSpeaker(peerId)
        }
        roomObj.on("request") { args ->
            val request = JSONObject(JSONUtils.getInstance().toJson(args[0]))
            // The request is serialised to JSON and sent to the server. If argument 1 is a
            // function, it receives the first element of the server's ack, so a room call with req
            // and cb leads to cb(reply).
            logger.debug("New request from local room: $request")
            socket?.emit("request", request, Ack { response ->
                @Suppress("UNCHECKED_CAST")
                (args.getOrNull(1) as? (Any?) -> Unit)?.invoke(response.getOrNull(0))
            })
        }
        roomObj.on("notify") {
            // Converted to JSON the same way as requests, but sent without waiting for an
            // acknowledgement.
            val notificationJson = JSONObject(JSONUtils.getInstance().toJson(it[0]))
            logger.debug("New notification from local room: $notificationJson")
            socket!!.emit("notification", notificationJson)
        }
        // Runs last, after the room listeners are registered.
        initObserve()
    }
}
