// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// What the camera and the screen capturer share: once started they report frames of the asked
// size to their observer (the device has no pixels to give).
package org.webrtc;

import android.content.Context;

abstract class FrameCapturer implements VideoCapturer {
	protected CapturerObserver observer;
	protected boolean capturing;
	protected int width;
	protected int height;
	protected int rotation;

	@Override
	public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
		this.observer = capturerObserver;
	}

	@Override
	public void startCapture(int width, int height, int framerate) {
		if (observer == null) throw new IllegalStateException("capturer not initialized");
		this.width = width;
		this.height = height;
		capturing = true;
		observer.onCapturerStarted(true);
		observer.onFrameCaptured(new VideoFrame(width, height, rotation));
	}

	@Override
	public void stopCapture() throws InterruptedException {
		if (capturing) {
			capturing = false;
			observer.onCapturerStopped();
		}
	}

	@Override
	public void changeCaptureFormat(int width, int height, int framerate) {
		this.width = width;
		this.height = height;
		if (capturing) observer.onFrameCaptured(new VideoFrame(width, height, rotation));
	}

	@Override
	public void dispose() {
		capturing = false;
		observer = null;
	}
}
