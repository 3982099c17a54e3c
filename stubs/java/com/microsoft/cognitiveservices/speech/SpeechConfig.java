/* Stand-in for the Azure Speech SDK's SpeechConfig: the subscription and the recognition language. */
package com.microsoft.cognitiveservices.speech;

public class SpeechConfig {
	private final String subscriptionKey;
	private final String region;
	private String speechRecognitionLanguage = "en-US";

	private SpeechConfig(String subscriptionKey, String region) {
		this.subscriptionKey = subscriptionKey;
		this.region = region;
	}

	public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
		if (subscriptionKey == null || region == null) {
			throw new IllegalArgumentException("subscription key and region are required");
		}
		return new SpeechConfig(subscriptionKey, region);
	}

	public String getSpeechRecognitionLanguage() {
		return speechRecognitionLanguage;
	}

	public void setSpeechRecognitionLanguage(String language) {
		this.speechRecognitionLanguage = language;
	}

	public String getSubscriptionKey() {
		return subscriptionKey;
	}

	public String getRegion() {
		return region;
	}
}
