package com.android.app.model;

/**
 * 联系人头像所需的数据
 */
public class ContactBean {

	private String avatar;
	private int sex;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
