// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
	interface CameraEventsHandler {
		void onCameraError(String errorDescription);

		void onCameraDisconnected();

		void onCameraFreezed(String errorDescription);

		void onCameraOpening(String cameraName);

		void onFirstFrameAvailable();

		void onCameraClosed();
	}

	interface CameraSwitchHandler {
		void onCameraSwitchDone(boolean isFrontCamera);

		void onCameraSwitchError(String errorDescription);
	}

	void switchCamera(CameraSwitchHandler switchEventsHandler);

	/** Zoom level 0..max of the camera (the app's WebRTC build carries camera zoom). */
	void setZoom(int zoom);
}
