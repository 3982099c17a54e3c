package com.android.app.db.bean;

/**
 * 星标联系人表的一行
 */
public class StarContactsBean {

	private final String contactsId;
	private final String name;
	private final String mobile;

	public StarContactsBean(String contactsId, String name, String mobile) {
		this.contactsId = contactsId;
		this.name = name;
		this.mobile = mobile;
	}

	public String getContactsId() {
		return contactsId;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}
}
