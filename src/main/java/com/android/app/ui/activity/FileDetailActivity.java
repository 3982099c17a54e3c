/*
 * Shows the name and format icon of a file described by the Intent's JSON "content" and opens the
 * local copy when the open button is tapped. The local path is built as
 * CURRENT_PATH/Government/<corpId>_<memberId>/<messageId>/<name> from the stored user info and the
 * message id. initData sets filePath, which the click listener reads, and it stays null when the
 * name would resolve outside that folder.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.UserInfoManager;
import com.android.custom.util.FileUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class FileDetailActivity extends MyBaseActivity {

	private Context mContext;

	private TextView fileNameText;

	private ImageView fileIcon;
	
	private String filePath;
	
	private Map<String, Object> propertyMap;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.file_open_btn:
				// filePath is null when initData rejected the file name or has not run, and then
				// the tap does nothing.
				if (filePath != null) {
					File downFile = new File(filePath);
					FileUtil.openFile(mContext, downFile);
				}
				break;
			default:
				break;
			}
		}
	};

	public int getRootViewId() {
		return R.layout.p_file_detail;
	}

	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		fileIcon = (ImageView) rootView.findViewById(R.id.file_icon);
		fileNameText = (TextView) rootView.findViewById(R.id.file_name);
		rootView.findViewById(R.id.title_back).setOnClickListener(
				onClickListener);
		rootView.findViewById(R.id.file_open_btn).setOnClickListener(
				onClickListener);
		setBackColor(mContext, (RelativeLayout)rootView.findViewById(R.id.top_layout), (TextView)rootView.findViewById(R.id.group_chat_title));
	}

	public void initData(Bundle savedInstanceState) {

		// The "content" entry is a JSON string whose "name" and "format" fields drive the label
		// and the icon.
		propertyMap = (Map<String, Object>) IntentUtil.getData(getIntent());
		String fileContent = MapUtil.getString(propertyMap, "content");

		Map<String, Object> contentMap = JSON
				.parseObject(fileContent, Map.class);

		String fileName = MapUtil.getString(contentMap, "name");
		String fileFormat = MapUtil.getString(contentMap, "format");

		fileIcon.setImageResource(FileUtil.getFileIconResId(fileFormat));
		fileNameText.setText(fileName);

		String messageId = MapUtil.getString(propertyMap, "messageId");

		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		String contactVersionKey = MapUtil.getString(userInfo, "corpId") + "_"
				+ MapUtil.getString(userInfo, "memberId");
		
		String folderPath =  FileUtil.CURRENT_PATH
				+ "/Government" + "/" + contactVersionKey + "/" + messageId + "/";
		
		filePath = resolveInFolder(folderPath, fileName);
	}

	/**
	 * Returns folderPath + fileName only when the canonical target lies strictly inside the
	 * canonical folder, otherwise null. Canonical paths collapse ".." and symlinks, so a name such
	 * as "../x" resolves beside the folder and yields null. Requiring the separator after base
	 * also rejects a name like "." that resolves to the folder itself, and rejects a sibling
	 * folder whose name merely starts with the same text.
	 */
	private static String resolveInFolder(String folderPath, String fileName) {
		String path = folderPath + fileName;
		try {
			String base = new File(folderPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (target.startsWith(base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			// fall through
		}
		// Reached on an IOException from resolving either path as well as on a path outside the
		// folder.
		return null;
	}
}
