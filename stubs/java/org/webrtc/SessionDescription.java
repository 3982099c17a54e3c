// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

public class SessionDescription {
	public enum Type {
		OFFER, PRANSWER, ANSWER, ROLLBACK;

		public String canonicalForm() { return name().toLowerCase(); }
	}

	public final Type type;
	public final String description;

	public SessionDescription(Type type, String description) {
		this.type = type;
		this.description = description;
	}
}
