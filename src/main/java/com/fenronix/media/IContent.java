package com.fenronix.media;

import com.google.gson.JsonElement;

import org.webrtc.MediaStreamTrack;

/**
 * One media track of a user: a remote Consumer, a local Producer or a DefaultContent placeholder.
 */
public interface IContent {
	ConsumerAppData getContentAppData();

	String getID();

	void enableTrack(boolean enable);

	boolean pause(Object appData);

	boolean resume(Object appData);

	boolean paused();

	boolean localPaused();

	boolean remotePaused();

	boolean remoteEnable();

	boolean closed();

	String getIKind();

	MediaStreamTrack getMediaTrack();

	boolean mirror();

	IUser user();

	boolean isMediaUIOpen();

	void setMediaUIOpen(boolean isOpen);

	boolean isMainDevice();

	boolean broadcast();

	JsonElement getAppDataValue(String key);
}
