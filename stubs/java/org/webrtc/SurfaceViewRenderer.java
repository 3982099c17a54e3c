// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// The renderer is a plain View: it reports the first frame and each change of frame size to its
// RendererEvents, and draws nothing.
package org.webrtc;

import android.content.Context;
import android.view.View;

public class SurfaceViewRenderer extends View implements VideoSink {
	private RendererCommon.RendererEvents rendererEvents;
	private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
	private boolean initialized;
	private boolean mirror;
	private boolean firstFrameRendered;
	private int frameWidth;
	private int frameHeight;
	private int frameRotation;

	public SurfaceViewRenderer(Context context) { super(context); }

	public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
		this.rendererEvents = rendererEvents;
		initialized = true;
	}

	public void release() {
		initialized = false;
		rendererEvents = null;
	}

	public void clearImage() { firstFrameRendered = false; }

	public void setMirror(boolean mirror) { this.mirror = mirror; }

	public void setScalingType(RendererCommon.ScalingType scalingType) { this.scalingType = scalingType; }

	public void setEnableHardwareScaler(boolean enabled) {
	}

	public void setZOrderOnTop(boolean onTop) {
	}

	public void setZOrderMediaOverlay(boolean isMediaOverlay) {
	}

	@Override
	public void onFrame(VideoFrame frame) {
		if (!initialized) return;
		RendererCommon.RendererEvents events = rendererEvents;
		if (!firstFrameRendered) {
			firstFrameRendered = true;
			if (events != null) events.onFirstFrameRendered();
		}
		if (frame.getBufferWidth() != frameWidth || frame.getBufferHeight() != frameHeight || frame.getRotation() != frameRotation) {
			frameWidth = frame.getBufferWidth();
			frameHeight = frame.getBufferHeight();
			frameRotation = frame.getRotation();
			if (events != null) events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
		}
	}
}
