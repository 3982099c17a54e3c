// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// A video track hands every frame of its source to its sinks while enabled; a sink added while the
// source is capturing gets the source's current frame at once.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
	private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
	private final VideoSource source;

	VideoTrack(String id, VideoSource source) {
		super(id, VIDEO_TRACK_KIND);
		this.source = source;
	}

	public void addSink(VideoSink sink) {
		if (sinks.contains(sink)) return;
		sinks.add(sink);
		VideoFrame frame = source == null ? null : source.lastFrame();
		if (frame != null && enabled()) sink.onFrame(frame);
	}

	public void removeSink(VideoSink sink) { sinks.remove(sink); }

	void deliver(VideoFrame frame) {
		if (!enabled() || state() == State.ENDED) return;
		for (VideoSink sink : sinks) sink.onFrame(frame);
	}
}
