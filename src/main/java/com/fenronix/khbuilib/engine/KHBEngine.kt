/*
 * Keeps one process-wide engine that stores conference settings and opens the conference screens.
 * Callers first run an init overload, which initialises KHBLib and marks the engine ready. They
 * then set config, and optionally confFunction, before startConf packs these into an Intent for
 * KHBActivity; startMeetConf opens MeetingSetActivity and needs no config. Audio recording and
 * speaker routing go to the Appv32 held in app, and release clears the session so that init is
 * needed again.
 */
package com.fenronix.khbuilib.engine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.fenronix.khbuilib.app.Appv32
import com.fenronix.khbuilib.ui.KHBActivity
import com.fenronix.khbuilib.ui.MeetingSetActivity
import com.fenronix.khbuilib.ui.bean.ConfFunction
import com.fenronix.media.app.listener.KHBAudioRecordCallback
import com.fenronix.media.handlers.KHBLib
import com.fenronix.media.handlers.webRtc.AudioFileExtension

import kotlin.LazyThreadSafetyMode

class KHBEngine private constructor() {
    var config: KHBConfConfig? = null
    var isWeChat: Boolean? = true
    var isTest: Boolean? = false
    var confFunction: ConfFunction? = null
    var notificationConfig: KHBNotificationConfig? = null
    /**
     * Each newly attached app receives the stored speaker choice, so a choice made while app was
     * null still applies.
     */
    internal var app: Appv32? = null
        set(value) {
            field = value
            value?.setSpeakerphoneOn(speakerphoneOn) // the join screen's choice, made before the room runs
        }
    /**
     * release does not reset this, so the last choice carries over into the next session.
     */
    private var speakerphoneOn = true

    private var mConfActionListener: ConfActionListener? = null

    fun getConfActionListener(): ConfActionListener? {
        return mConfActionListener
    }

    /**
     * Returns the engine so calls can be chained.
     */
    fun setConfActionListener(confActionListener: ConfActionListener): KHBEngine {
        mConfActionListener = confActionListener
        return this
    }

    internal fun release() {
        isInit = false
        config = null
        confFunction = null
        notificationConfig = null
        app = null
        mConfActionListener = null
    }

    private var isInit = false

    companion object {
        /**
         * JvmName gives the getter the JVM name instanceEngine so it does not clash with
         * getInstance() below. The SYNCHRONIZED mode means concurrent first access still builds a
         * single engine.
         */
        @get:JvmName("instanceEngine")
        val instance: KHBEngine by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = ::KHBEngine)

        fun getInstance(): KHBEngine = instance
    }

    fun init(context: Context) {
        isInit = true
        KHBLib.getInstance().init(context)
    }

    /**
     * Passes false for both prioritySetEncodings and priorityUsbCamera.
     */
    fun init(context: Context, priorityHardwareEncoder: Boolean) {
        isInit = true
        KHBLib.getInstance().init(
            context,
            priorityHardwareEncoder,
            prioritySetEncodings = false,
            priorityUsbCamera = false
        )
    }

    fun init(
        context: Context,
        priorityHardwareEncoder: Boolean,
        prioritySetEncodings: Boolean = false,
        priorityUsbCamera: Boolean = false
    ) {
        isInit = true
        KHBLib.getInstance().init(
            context,
            priorityHardwareEncoder,
            prioritySetEncodings,
            priorityUsbCamera
        )
    }

    fun startConf(context: Context) {
        // Without a prior init, only a toast is shown and nothing starts.
        if (!isInit) {
            Toast.makeText(context, "请先初始化~", Toast.LENGTH_LONG).show()
            return
        }
        // If KHBLib has no application context, it is initialised again with the context alone,
        // not with the encoder or camera options that were given to init.
        if (KHBLib.getInstance().appContext == null) {
            KHBLib.getInstance().init(context)
        }
        if (config == null) {
            Toast.makeText(context, "请进行会议配置", Toast.LENGTH_LONG).show()
            return
        }
        val khbIntent = Intent()
        val khbBundle = Bundle()
        khbBundle.putParcelable("KHB_CONF_CONFIG", config)
        // A null confFunction is left out of the bundle.
        confFunction?.let {
            khbBundle.putParcelable("KHB_CONF_FUNCTION_CONFIG", it)
        }
        khbIntent.apply {
            putExtras(khbBundle)
            setClass(context, KHBActivity::class.java)
            // NEW_TASK lets this start from a non-Activity context, such as the application
            // context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(khbIntent)
    }

    fun startMeetConf(context: Context) {
        if (!isInit) {
            Toast.makeText(context, "请先初始化~", Toast.LENGTH_LONG).show()
            return
        }
        if (KHBLib.getInstance().appContext == null) {
            KHBLib.getInstance().init(context)
        }
        val khbIntent = Intent()
        khbIntent.apply {
            setClass(context, MeetingSetActivity::class.java)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(khbIntent)
    }

    /**
     * 开始录制音频
     * @param filePath 文件路径
     * @param fileName 文件名称
     * @param extension 文件格式
     * @param khbAudioRecordCallback 录制回调
     */
    fun startRecordAudio(
        filePath: String,
        fileName: String,
        extension: AudioFileExtension,
        khbAudioRecordCallback: KHBAudioRecordCallback
    ): Boolean {
        // Comparing with true turns a null app, a null result or a false result into false.
        return app?.startRecordAudio(
            filePath,
            fileName,
            extension,
            khbAudioRecordCallback
        ) == true
    }

    /**
     * 是否使用扬声器播放
     */
    fun setSpeakerphoneOn(on: Boolean) {
        speakerphoneOn = on
        app?.setSpeakerphoneOn(on)
    }

    /**
     * 停止录制音频
     * @param isSave 是否保存
     */
    fun stopRecordAudio(isSave: Boolean) {
        // Does nothing when no app is attached.
        app?.stopRecordAudio(isSave)
    }

}
