/* Stand-in for the Azure Speech SDK's PullAudioInputStreamCallback: the app's audio source, read by the recognizer. */
package com.microsoft.cognitiveservices.speech.audio;

public abstract class PullAudioInputStreamCallback {
	/** fills dataBuffer, returns the number of bytes given (0 at the end of the stream) */
	public abstract int read(byte[] dataBuffer);

	public abstract void close();
}
