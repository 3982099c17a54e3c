// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

public class VideoEncoderFallback implements VideoEncoder {
	private final VideoEncoder fallback;
	private final VideoEncoder primary;

	public VideoEncoderFallback(VideoEncoder fallback, VideoEncoder primary) {
		this.fallback = fallback;
		this.primary = primary;
	}

	@Override
	public String getImplementationName() { return primary.getImplementationName(); }
}
