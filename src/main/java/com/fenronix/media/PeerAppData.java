package com.fenronix.media;

import java.util.ArrayList;
import java.util.List;

/**
 * The appData a peer joins with and the server passes on (read and written with Gson).
 * host: none, user, auto or cohost; share: none, whiteboard, document, webpage or application.
 */
public class PeerAppData {
	private String displayName = "";
	private boolean isOwner;
	private String imAccount = "";
	private String host = "none";
	private String share = "none";
	private Object device;
	private List<PeerDevice> audioList = new ArrayList<>();
	private List<PeerDevice> videoList = new ArrayList<>();
	private boolean raiseHandState;

	public String getDisplayName() { return displayName; }

	public void setDisplayName(String displayName) { this.displayName = displayName; }

	public boolean isOwner() { return isOwner; }

	public void setOwner(boolean owner) { isOwner = owner; }

	public String getImAccount() { return imAccount; }

	public void setImAccount(String imAccount) { this.imAccount = imAccount; }

	public String getHost() { return host; }

	public void setHost(String host) { this.host = host; }

	public String getShare() { return share; }

	public void setShare(String share) { this.share = share; }

	public Object getDevice() { return device; }

	public List<PeerDevice> getAudioList() { return audioList; }

	public List<PeerDevice> getVideoList() { return videoList; }

	public boolean getRaiseHandState() { return raiseHandState; }
}
