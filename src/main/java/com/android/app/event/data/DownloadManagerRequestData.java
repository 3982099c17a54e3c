package com.android.app.event.data;

import android.content.Context;

import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * 下载管理页（download-manager.html）的数据请求：页面参数加上下载目录 path（file-down 存放、file-list 列出的
 * CURRENT_PATH/<userId>/Roc/），页面据此用 file-open 打开列出的文件
 */
public class DownloadManagerRequestData extends BaseData {

	public DownloadManagerRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void render() {
		Map<String, Object> pageData = ObjectFactory.newHashMap();
		if (data instanceof Map) {
			pageData.putAll((Map<String, Object>) data);
		}
		String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId");
		pageData.put("path", FileUtil.CURRENT_PATH + "/" + userId + "/Roc/");
		((MyBaseActivity) mContext).requestTOJs(eventName, pageData);
	}
}
