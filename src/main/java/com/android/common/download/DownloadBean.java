package com.android.common.download;

/**
 * 下载记录。status：1 下载中，2 暂停，3 完成，4 失败，5 等待网络，6 由外部设置
 */
public class DownloadBean {

	private String key;
	private int status;
	private String filePath;
	private String downloadUrl;
	private long downLength;
	private long totalLength;
	private String md5;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getDownLength() {
		return downLength;
	}

	public void setDownLength(long downLength) {
		this.downLength = downLength;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
