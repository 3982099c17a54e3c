package com.android.common.cache.fi.bean;

/**
 * HTTP 响应缓存行，以 url 为键
 */
public class CacheBean {

	private String url;
	private byte[] parseResult;
	private String cacheTime;
	private int cacheType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte[] getParseResult() {
		return parseResult;
	}

	public void setParseResult(byte[] parseResult) {
		this.parseResult = parseResult;
	}

	public String getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}

	public int getCacheType() {
		return cacheType;
	}

	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}
}
