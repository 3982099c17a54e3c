// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// The type of PeerConnection.Observer's candidate callbacks; this peer connection gathers none.
package org.webrtc;

public class IceCandidate {
}
