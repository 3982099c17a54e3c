// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// A frame is only its size and rotation here: there are no pixels to draw.
package org.webrtc;

public class VideoFrame {
	private final int width;
	private final int height;
	private final int rotation;

	public VideoFrame(int width, int height, int rotation) {
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	public int getBufferWidth() { return width; }

	public int getBufferHeight() { return height; }

	public int getRotation() { return rotation; }
}
