/*
 * Keeps app-wide values in a key-to-object map that starts with a new AccountData; callers cast
 * what getData returns.
 */
package com.android.framework.global;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内的全局变量存储
 */

public class GlobalData {

	private Map<String, Object> mData;
	
	public GlobalData() {
		mData = new HashMap<String, Object>();
		putData(CommonTag.ACCOUNT_DATA, new AccountData());
	}
	
	/**
	 * 根据键名从全局变量中获取对应类型的数据
	 */
	public Object getData(String key) {
		return mData.get(key);
	}
	
	/**
	 * 根据键名以及值存入全局变量 
	 * 可以以相同键名更新变量值
	 * 
	 * @return 更新前的值
	 */
	public Object putData(String key, Object object) {
		// Returns the replaced value, or null for a new key.
		return mData.put(key, object);
	}
}
