// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// The device has no pixels to encode; an encoder is known by its name only.
package org.webrtc;

public interface VideoEncoder {
	String getImplementationName();
}
