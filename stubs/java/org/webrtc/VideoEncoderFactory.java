// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

public interface VideoEncoderFactory {
	VideoEncoder createEncoder(VideoCodecInfo info);

	VideoCodecInfo[] getSupportedCodecs();
}
