package com.android.app.manager;

import java.util.Stack;

public class NavigatorManager {
	private static NavigatorManager instance;
	private Stack<String> contactnavigator;

	private NavigatorManager() {
		contactnavigator = new Stack<String>();
	}

	public static NavigatorManager getInstance() {
		if (instance == null) {
			instance = new NavigatorManager();
		}
		return instance;
	}

	public void putContactName(String contactName) {
		contactnavigator.push(contactName);
	}

	public void popContactName() {
		contactnavigator.pop();
	}

	public void clearNavigator() {
		contactnavigator.clear();
	}

	public String getNavigator() {
		String navigator = "";
		for (String contactName : contactnavigator) {
			if ("".equals(navigator)) {
				navigator = contactName;
			} else {
				navigator += ">" + contactName;
			}
		}
		return navigator;
	}
}
