// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// The type of PeerConnection.Observer's data channel callback; this peer connection opens none.
package org.webrtc;

public class DataChannel {
}
