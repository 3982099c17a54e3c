package com.android.framework.manager;

import android.content.Context;

/**
 * Lifecycle contract for managers: create must be called before use and destroy when finished.
 */
public interface IManager {

	/**
	 * 初始化方法
	 * 
	 * @param context 上下文
	 */
	void create(Context context);
	
	/**
	 * 执行销毁
	 */
	void destroy();
}
