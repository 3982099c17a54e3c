package com.android.common.upload.db;

/**
 * 上传记录，以文件路径为键
 */
public class UploadBean {

	private String uploadFilePath;

	public String getUploadFilePath() {
		return uploadFilePath;
	}

	public void setUploadFilePath(String uploadFilePath) {
		this.uploadFilePath = uploadFilePath;
	}
}
