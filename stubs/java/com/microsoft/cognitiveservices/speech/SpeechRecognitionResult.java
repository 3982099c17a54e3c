/* Stand-in for the Azure Speech SDK's SpeechRecognitionResult: the recognised text. */
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionResult {
	private final String text;

	public SpeechRecognitionResult(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
