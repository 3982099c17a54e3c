// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends FrameCapturer {
	private final Intent mediaProjectionPermissionResultData;
	private final MediaProjection.Callback mediaProjectionCallback;

	public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
		this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
		this.mediaProjectionCallback = mediaProjectionCallback;
	}

	@Override
	public boolean isScreencast() { return true; }
}
