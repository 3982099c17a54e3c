/*
 * Opens the local file whose path is given in the action's "url" parameter, by passing it to
 * FileUtil.openFile.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.io.File;
import java.util.Map;

/**
 * 打开本地文件
 */
public class ActionOpenFile extends BaseAction {
	private Map<String, String> fileDetail = ObjectFactory.newHashMap();
	/**
	 * Field initializers run after super(...) returns, so protocolParam must already be filled in
	 * by BaseAction's constructor.
	 */
	private String filePath = MapUtil.getString(protocolParam, "url");

	public ActionOpenFile(String actionStr, Context mContext, Object data) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		File file = new File(filePath);
		FileUtil.openFile(mContext, file);
	}

}
