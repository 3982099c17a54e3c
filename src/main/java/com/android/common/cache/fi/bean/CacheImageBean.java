package com.android.common.cache.fi.bean;

/**
 * 图片缓存行
 */
public class CacheImageBean {

	private String url;
	private String lastModified;
	private long cacheDate;
	private String imageName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public long getCacheDate() {
		return cacheDate;
	}

	public void setCacheDate(long cacheDate) {
		this.cacheDate = cacheDate;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
