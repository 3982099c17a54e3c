// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
package org.webrtc;

public interface EglBase {
	interface Context {
		long getNativeEglContext();
	}

	static EglBase create() {
		return new EglBase() {
			private final Context context = () -> System.identityHashCode(this);

			@Override
			public Context getEglBaseContext() { return context; }

			@Override
			public void release() {
			}
		};
	}

	Context getEglBaseContext();

	void release();
}
