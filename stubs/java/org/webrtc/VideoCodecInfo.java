// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

import java.util.Map;

public class VideoCodecInfo {
	public final String name;
	public final Map<String, String> params;

	public VideoCodecInfo(String name, Map<String, String> params) {
		this.name = name;
		this.params = params;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VideoCodecInfo && name.equalsIgnoreCase(((VideoCodecInfo) o).name) && params.equals(((VideoCodecInfo) o).params);
	}

	@Override
	public int hashCode() { return name.toUpperCase().hashCode() * 31 + params.hashCode(); }
}
