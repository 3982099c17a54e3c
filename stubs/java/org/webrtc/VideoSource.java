// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// Frames a capturer reports go to every track made from this source.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
	private final boolean isScreencast;
	private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
	private volatile VideoFrame lastFrame;

	private final CapturerObserver capturerObserver = new CapturerObserver() {
		@Override
		public void onCapturerStarted(boolean success) {
		}

		@Override
		public void onCapturerStopped() {
			lastFrame = null;
		}

		@Override
		public void onFrameCaptured(VideoFrame frame) {
			lastFrame = frame;
			for (VideoTrack track : tracks) track.deliver(frame);
		}
	};

	VideoSource(boolean isScreencast) { this.isScreencast = isScreencast; }

	public CapturerObserver getCapturerObserver() { return capturerObserver; }

	public boolean isScreencast() { return isScreencast; }

	VideoFrame lastFrame() { return lastFrame; }

	void addTrack(VideoTrack track) { tracks.add(track); }

	public void dispose() { tracks.clear(); }
}
