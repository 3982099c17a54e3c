package com.fenronix.media;

import java.util.List;

import org.json.JSONObject;

/**
 * A participant: a remote Peer or the local LPeer.
 */
public interface IUser {
	JSONObject getAppDataJson();

	boolean isClosed();

	boolean isShare();

	boolean isHost();

	boolean isJointHost();

	void setHostType(String host);

	void setShareType(String share);

	String getHostType();

	String getShareType();

	boolean isOwner();

	String getID();

	String getINickname();

	List<IContent> getContents();

	IContent getScreen();

	IContent getDefaultVideoContent();

	IContent getDefaultAudioContent();

	List<IContent> getExtrasContents();

	PeerAppData getPeerAppData();

	void setPeerAppData(PeerAppData peerAppData);

	boolean uiIsOpened(Boolean isOpen);
}
