package com.fenronix.khbuilib.engine;

/**
 * Icon and texts of the notification shown while a conference runs in the background.
 */
public class KHBNotificationConfig {
	private final int icon;
	private final String contentTitle;
	private final String contentText;

	public KHBNotificationConfig(int icon, String contentTitle, String contentText) {
		this.icon = icon;
		this.contentTitle = contentTitle;
		this.contentText = contentText;
	}

	public int getIcon() {
		return icon;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentText() {
		return contentText;
	}
}
