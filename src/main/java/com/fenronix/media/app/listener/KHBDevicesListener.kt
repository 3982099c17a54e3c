package com.fenronix.media.app.listener

import com.fenronix.media.app.utils.AppRTCAudioManager

/**
 * Device events for the meeting screen. A listener overrides the events it handles.
 */
interface KHBDevicesListener {
    fun onAudioDevicesChanged(selected: AppRTCAudioManager.AudioDevice?, available: Set<AppRTCAudioManager.AudioDevice>) {}
    fun onLowBattery(battery: Int) {}
    fun onMedia() {}
    fun onNoDevicesOrPermission() {}
}
