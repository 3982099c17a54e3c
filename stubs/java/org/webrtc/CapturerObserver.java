// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

public interface CapturerObserver {
	void onCapturerStarted(boolean success);

	void onCapturerStopped();

	void onFrameCaptured(VideoFrame frame);
}
