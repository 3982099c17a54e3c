package com.android.app.db.bean;

/**
 * 用户表的一行（表由 DatabaseUtil 按字段建立，以 name 为键）
 */
public class UserBean {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
