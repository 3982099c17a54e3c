/*
 * Switches the voice-call speakerphone, raising the call stream to its maximum when it turns on
 * and putting back the saved volume when it turns off; the shared lazy instance keeps that saved
 * volume between calls.
 */
package com.fenronix.media.utils

import android.content.Context
import android.media.AudioManager

import kotlin.LazyThreadSafetyMode

class KHBAudioUtils {
    private var currVolume = 0
    fun setSpeekModle(context: Context, open: Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Only a real state change acts, so a second open=true call does not overwrite the saved
        // volume with the maximum.
        if (!audioManager.isSpeakerphoneOn && open) {
            // remember the volume so it can be restored when the speaker is turned off
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            audioManager.setSpeakerphoneOn(true)
            val ringVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
            audioManager.setStreamVolume(
                AudioManager.STREAM_VOICE_CALL,
                ringVolume,
                0
            )
        }else if(audioManager.isSpeakerphoneOn && !open){
            audioManager.setSpeakerphoneOn(false)
            audioManager.setStreamVolume(
                AudioManager.STREAM_VOICE_CALL,
                currVolume,
                0
            )
        }
        // Runs on every close request, even when the speaker was already off.
        if (!open) {
            audioManager.setMode(AudioManager.MODE_NORMAL)
        }
    }

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            KHBAudioUtils()
        }
    }

}
