package com.android.app.model;

/**
 * 通讯录标签：filter == 1 可筛选，display == 1 显示，checked 为界面上的选中状态
 */
public class ContactTagItem {

	private int tagId;
	private String tagName;
	private int filter;
	private int display;
	private boolean checked;

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
