// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
	public static class Encoding {
		public String rid;
		public boolean active = true;
		public Integer maxBitrateBps;
		public Long ssrc;

		Encoding copy() {
			Encoding e = new Encoding();
			e.rid = rid;
			e.active = active;
			e.maxBitrateBps = maxBitrateBps;
			e.ssrc = ssrc;
			return e;
		}
	}

	public final List<Encoding> encodings = new ArrayList<>();

	RtpParameters copy() {
		RtpParameters p = new RtpParameters();
		for (Encoding e : encodings) p.encodings.add(e.copy());
		return p;
	}
}
