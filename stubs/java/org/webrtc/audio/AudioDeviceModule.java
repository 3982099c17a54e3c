// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc.audio;

public interface AudioDeviceModule {
	void release();
}
