/* Stand-in for the Azure Speech SDK's SpeechRecognitionEventArgs: carries one recognition result. */
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionEventArgs {
	private final SpeechRecognitionResult result;

	public SpeechRecognitionEventArgs(SpeechRecognitionResult result) {
		this.result = result;
	}

	public SpeechRecognitionResult getResult() {
		return result;
	}
}
