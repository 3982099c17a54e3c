package com.android.framework.manager;

import android.content.Context;

import com.android.framework.global.GlobalData;

/**
 * 服务管理的公共部分：启动时登记全局变量存储 GlobalData，销毁时移除
 */
public abstract class CommonBaseManager extends BaseManager {

	protected void onCreate(Context context) {
		addService(new GlobalData());
	}

	protected void onDestroy() {
		removeService(GlobalData.class);
	}
}
