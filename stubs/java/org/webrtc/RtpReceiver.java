// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

public class RtpReceiver {
	private final String id;
	private final MediaStreamTrack track;

	RtpReceiver(String id, MediaStreamTrack track) {
		this.id = id;
		this.track = track;
	}

	public String id() { return id; }

	public MediaStreamTrack track() { return track; }
}
