// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// A sender holds its track and its encoding parameters; getParameters() hands out a copy.
package org.webrtc;

public class RtpSender {
	private final String id;
	private MediaStreamTrack track;
	private RtpParameters parameters = new RtpParameters();

	RtpSender(String id, MediaStreamTrack track) {
		this.id = id;
		this.track = track;
	}

	public String id() { return id; }

	public MediaStreamTrack track() { return track; }

	public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
		this.track = track;
		return true;
	}

	public synchronized RtpParameters getParameters() { return parameters.copy(); }

	public synchronized boolean setParameters(RtpParameters parameters) {
		if (parameters.encodings.size() != this.parameters.encodings.size()) return false;
		this.parameters = parameters.copy();
		return true;
	}

	synchronized void setSsrcs(java.util.List<Long> ssrcs) {
		RtpParameters p = new RtpParameters();
		for (Long ssrc : ssrcs) {
			RtpParameters.Encoding e = new RtpParameters.Encoding();
			e.ssrc = ssrc;
			p.encodings.add(e);
		}
		parameters = p;
	}
}
