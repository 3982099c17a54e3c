/*
 * Feeds microphone samples from WebRTC's audio recorder into the activity's sound stream, but only
 * while the mic is open and SpeechManager is running.
 */
package com.fenronix.khbuilib.ui

import com.fenronix.khbuilib.ui.wm.SpeechManager

import org.webrtc.audio.JavaAudioDeviceModule

internal class KHBActivitySamplesReadyCallback(private val activity: KHBActivity) : JavaAudioDeviceModule.SamplesReadyCallback {
    override fun onWebRtcAudioRecordSamplesReady(audioSamples: JavaAudioDeviceModule.AudioSamples) {
        if (activity.isOpenMic && SpeechManager.getInstance().isRunning) {
            activity.mSoundDataStream.putData(audioSamples.data)
        }
    }
}
