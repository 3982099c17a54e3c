package com.android.app.db.bean;

/**
 * 常用联系人表的一行
 */
public class FrequentContactsBean {

	private final String contactsId;
	private final String name;
	private final long time;

	public FrequentContactsBean(String contactsId, String name, long time) {
		this.contactsId = contactsId;
		this.name = name;
		this.time = time;
	}

	public String getContactsId() {
		return contactsId;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}
}
