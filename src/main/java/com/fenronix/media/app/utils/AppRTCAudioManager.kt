package com.fenronix.media.app.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import com.fenronix.media.Logger

/**
 * Audio routing during a meeting: while started, the phone is in communication mode and sound goes
 * to a wired headset when one is plugged in, else to the speaker phone. stop() puts back the
 * audio settings found at start().
 */
class AppRTCAudioManager private constructor(private val context: Context) {
    enum class AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE }

    interface AudioManagerEvents {
        fun onAudioDeviceChanged(selectedAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>)
    }

    companion object {
        @JvmStatic
        fun create(context: Context): AppRTCAudioManager = AppRTCAudioManager(context)
    }

    private val logger = Logger("AppRTCAudioManager")
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var events: AudioManagerEvents? = null
    private var savedAudioMode = AudioManager.MODE_INVALID
    var savedIsSpeakerPhoneOn = false
        private set
    var selectedAudioDevice: AudioDevice? = null
        private set
    private var availableAudioDevices: Set<AudioDevice> = emptySet()
    private var wiredHeadset = false

    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            wiredHeadset = intent.getIntExtra("state", 0) == 1
            updateAudioDeviceState()
        }
    }

    fun start(audioManagerEvents: AudioManagerEvents) {
        logger.debug("start()")
        if (events != null) return
        events = audioManagerEvents
        savedAudioMode = audioManager.mode
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        @Suppress("DEPRECATION")
        wiredHeadset = audioManager.isWiredHeadsetOn
        context.registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        updateAudioDeviceState()
    }

    fun stop() {
        logger.debug("stop()")
        if (events == null) return
        context.unregisterReceiver(headsetReceiver)
        audioManager.isSpeakerphoneOn = savedIsSpeakerPhoneOn
        audioManager.mode = savedAudioMode
        events = null
        selectedAudioDevice = null
    }

    fun setSpeakerphoneOn(on: Boolean) {
        audioManager.isSpeakerphoneOn = on
    }

    private fun updateAudioDeviceState() {
        val available = LinkedHashSet<AudioDevice>()
        if (wiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET)
        } else {
            available.add(AudioDevice.SPEAKER_PHONE)
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) available.add(AudioDevice.EARPIECE)
        }
        val selected = if (wiredHeadset) AudioDevice.WIRED_HEADSET else AudioDevice.SPEAKER_PHONE
        setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE)
        if (selected != selectedAudioDevice || available != availableAudioDevices) {
            selectedAudioDevice = selected
            availableAudioDevices = available
            events?.onAudioDeviceChanged(selected, available)
        }
    }
}
