// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
	AudioTrack(String id) { super(id, AUDIO_TRACK_KIND); }
}
