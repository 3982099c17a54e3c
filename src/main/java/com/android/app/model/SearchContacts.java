package com.android.app.model;

/**
 * 联系人搜索结果的一项（fastjson 解析）
 */
public class SearchContacts {

	private String id;
	private String name;
	private String memberId;
	private String imageUrl;
	private String mobile;
	private String isIm;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIsIm() {
		return isIm;
	}

	public void setIsIm(String isIm) {
		this.isIm = isIm;
	}
}
