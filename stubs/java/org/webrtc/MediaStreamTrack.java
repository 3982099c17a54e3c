// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// A track: an id, a kind, an enabled flag and a live/ended state.
package org.webrtc;

public class MediaStreamTrack {
	public static final String AUDIO_TRACK_KIND = "audio";
	public static final String VIDEO_TRACK_KIND = "video";

	public enum State { LIVE, ENDED }

	public enum MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

	private final String id;
	private final String kind;
	private volatile boolean enabled = true;
	private volatile State state = State.LIVE;

	MediaStreamTrack(String id, String kind) {
		this.id = id;
		this.kind = kind;
	}

	public String id() { return id; }

	public String kind() { return kind; }

	public boolean enabled() { return enabled; }

	public boolean setEnabled(boolean enable) {
		if (state == State.ENDED) {
			return false;
		}
		enabled = enable;
		return true;
	}

	public State state() { return state; }

	public void dispose() { state = State.ENDED; }
}
