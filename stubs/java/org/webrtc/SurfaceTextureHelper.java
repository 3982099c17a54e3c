// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

public class SurfaceTextureHelper {
	private final String threadName;
	private final EglBase.Context sharedContext;
	private boolean disposed;

	private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
		this.threadName = threadName;
		this.sharedContext = sharedContext;
	}

	public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
		return new SurfaceTextureHelper(threadName, sharedContext);
	}

	public void dispose() { disposed = true; }
}
