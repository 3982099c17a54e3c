// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

import android.graphics.Point;

public class RendererCommon {
	public interface RendererEvents {
		void onFirstFrameRendered();

		void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
	}

	public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

	/**
	 * Size of the shown video in a box of maxDisplayWidth x maxDisplayHeight: FIT shows the whole
	 * frame, FILL fills the box, BALANCED shows at least 56.25% of the frame.
	 */
	public static Point getDisplaySize(ScalingType scalingType, float videoAspectRatio, int maxDisplayWidth, int maxDisplayHeight) {
		float minVisibleFraction = scalingType == ScalingType.SCALE_ASPECT_FIT ? 1f
				: scalingType == ScalingType.SCALE_ASPECT_FILL ? 0f : 0.5625f;
		if (minVisibleFraction == 0 || videoAspectRatio == 0) {
			return new Point(maxDisplayWidth, maxDisplayHeight);
		}
		int width = Math.min(maxDisplayWidth, Math.round(maxDisplayHeight / minVisibleFraction * videoAspectRatio));
		int height = Math.min(maxDisplayHeight, Math.round(maxDisplayWidth / minVisibleFraction / videoAspectRatio));
		return new Point(width, height);
	}
}
