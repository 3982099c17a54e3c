/*
 * Clears cached images and the current user's file cache while a wait dialog is shown, then
 * dismisses it and toasts completion; all of the work runs synchronously inside render.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.manager.UserInfoManager;
import com.android.custom.MyManager;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.util.Map;

public class ActionClearCache extends BaseAction {

	public ActionClearCache(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		// 弹出“清除中”提示框
		String isClearCache = mContext.getResources().getString(R.string.clear_cache);
		showWaitDialog(isClearCache);

		// 清除图片缓存
		MyManager.getAsyncImageManager().clearCache(1);

		// 清除文件缓存
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		// The folder is keyed by corpId and memberId joined with an underscore, e.g. corpId 7 and
		// memberId 42 give Government/7_42/ under FileUtil.CURRENT_PATH.
		String contactVersionKey = MapUtil.getString(userInfo, "corpId") + "_" + MapUtil.getString(userInfo, "memberId");
		String folderPath = FileUtil.CURRENT_PATH + "/Government/" + contactVersionKey + "/";
		FileUtil.deleteAllFiles(new File(folderPath));

		dismissLoadingDialog();
		String clearCacheDone = mContext.getResources().getString(R.string.clear_cache_done);
		UIUtils.showToast(mContext, clearCacheDone);
	}

}
