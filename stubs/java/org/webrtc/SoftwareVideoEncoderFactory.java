// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// libvpx: VP8 and VP9 (profile 0).
package org.webrtc;

import java.util.Collections;
import java.util.HashMap;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
	@Override
	public VideoEncoder createEncoder(VideoCodecInfo info) {
		for (VideoCodecInfo codec : getSupportedCodecs()) {
			if (codec.name.equalsIgnoreCase(info.name)) {
				String name = "libvpx " + codec.name;
				return () -> name;
			}
		}
		return null;
	}

	@Override
	public VideoCodecInfo[] getSupportedCodecs() {
		HashMap<String, String> vp9 = new HashMap<>();
		vp9.put("profile-id", "0");
		return new VideoCodecInfo[] {new VideoCodecInfo("VP8", Collections.emptyMap()), new VideoCodecInfo("VP9", vp9)};
	}
}
