/* Stand-in for the Azure Speech SDK's AudioConfig: where the recognizer's audio comes from. */
package com.microsoft.cognitiveservices.speech.audio;

public class AudioConfig {
	private final PullAudioInputStreamCallback callback;

	private AudioConfig(PullAudioInputStreamCallback callback) {
		this.callback = callback;
	}

	public static AudioConfig fromStreamInput(PullAudioInputStreamCallback callback) {
		return new AudioConfig(callback);
	}

	public PullAudioInputStreamCallback getStreamCallback() {
		return callback;
	}

	/** nothing native is held here; the stream belongs to the caller */
	public void close() {
	}
}
