// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// The cameras are the ones android.hardware.Camera reports.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator {
	public Camera1Enumerator() {
	}

	public Camera1Enumerator(boolean captureToTexture) {
	}

	public String[] getDeviceNames() {
		String[] names = new String[Camera.getNumberOfCameras()];
		for (int i = 0; i < names.length; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			names[i] = "Camera " + i + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
					+ ", Orientation " + info.orientation;
		}
		return names;
	}

	public boolean isFrontFacing(String deviceName) { return deviceName.contains("Facing front"); }

	public boolean isBackFacing(String deviceName) { return deviceName.contains("Facing back"); }

	public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
		return new Camera1Capturer(this, deviceName, eventsHandler);
	}

	static int orientation(String deviceName) {
		return Integer.parseInt(deviceName.substring(deviceName.lastIndexOf(' ') + 1));
	}
}

class Camera1Capturer extends FrameCapturer implements CameraVideoCapturer {
	private final Camera1Enumerator enumerator;
	private final CameraEventsHandler eventsHandler;
	private String deviceName;
	private int zoom;

	Camera1Capturer(Camera1Enumerator enumerator, String deviceName, CameraEventsHandler eventsHandler) {
		this.enumerator = enumerator;
		this.deviceName = deviceName;
		this.eventsHandler = eventsHandler;
		this.rotation = Camera1Enumerator.orientation(deviceName);
	}

	@Override
	public void startCapture(int width, int height, int framerate) {
		if (eventsHandler != null) eventsHandler.onCameraOpening(deviceName);
		super.startCapture(width, height, framerate);
		if (eventsHandler != null) eventsHandler.onFirstFrameAvailable();
	}

	@Override
	public void stopCapture() throws InterruptedException {
		boolean wasCapturing = capturing;
		super.stopCapture();
		if (wasCapturing && eventsHandler != null) eventsHandler.onCameraClosed();
	}

	@Override
	public void switchCamera(CameraSwitchHandler switchEventsHandler) {
		String[] names = enumerator.getDeviceNames();
		if (names.length < 2) {
			if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchError("No camera to switch to.");
			return;
		}
		int index = java.util.Arrays.asList(names).indexOf(deviceName);
		deviceName = names[(index + 1) % names.length];
		rotation = Camera1Enumerator.orientation(deviceName);
		if (capturing) observer.onFrameCaptured(new VideoFrame(width, height, rotation));
		if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
	}

	@Override
	public void setZoom(int zoom) { this.zoom = zoom; }

	@Override
	public boolean isScreencast() { return false; }
}
