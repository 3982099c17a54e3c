package com.android.common.upload.db;

/**
 * 一组上传的记录，以 contentId 为键
 */
public class GroupUploadBean {

	private String contentId;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
}
