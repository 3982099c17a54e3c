package com.android.app.event.data;

import android.content.Context;

/**
 * 下载管理页（download-manager.html）的数据请求；数据按 BaseData 交给页面
 */
public class DownloadManagerRequestData extends BaseData {

	public DownloadManagerRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}
}
