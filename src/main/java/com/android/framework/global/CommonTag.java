/*
 * Groups string constants used as shared keys; ACCOUNT_DATA is the key GlobalData uses for its
 * initial AccountData entry.
 */
package com.android.framework.global;

/**
 * 项目公共的全局静态键值
 */

public class CommonTag {
	
	public static final String GLOBAL_BUNDLE = "GLOBAL_BUNDLE";
	
	public static final String INTENT_PAGE = "intent_page";
	
	public static final String SESSION_ID = "SESSION_ID";
	
	public static final String COOKIE = "Cookie";

	public static final String ACCOUNT_DATA = "accountData";
	public static final String BIND_TYPE = "bindType";

}
