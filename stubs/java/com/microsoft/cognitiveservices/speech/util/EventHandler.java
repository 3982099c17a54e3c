/* Stand-in for the Azure Speech SDK's EventHandler: a listener of one recognizer event. */
package com.microsoft.cognitiveservices.speech.util;

public interface EventHandler<T> {
	void onEvent(Object sender, T e);
}
