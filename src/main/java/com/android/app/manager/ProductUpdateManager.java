/*
 * Checks for an app update as soon as the object is constructed and shows ProductUpdateDialog if
 * the server reports one. The constructor sends a GET to the "upgrading_check" URL.
 * upgradingCheckHandler stores the response's data map and id in fields. The dialog's negative
 * button later reads that id to POST to the "upgrading_confirm" URL.
 */
package com.android.app.manager;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.global.UrlData;
import com.android.app.ui.fragment.dialog.ProductUpdateDialog;
import com.android.app.ui.fragment.dialog.UpdateDialog;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.ui.FragmentHelper;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描    述：产品更新
 */
public class ProductUpdateManager {

	/**
	 * app fragment管理者
	 */
	private final FragmentHelper mFragmentHelper;
	private final Context mContext;
	/**
	 * Set from the check response and read by the dialog's negative button, so it holds a value
	 * only after a successful check.
	 */
	private String id;
	private Map<String, String> data;

	public ProductUpdateManager(Context context, FragmentHelper fragmentHelper) {
		mContext = context;
		mFragmentHelper = fragmentHelper;
		initProductUpdate();
	}

	/**
	 * 获取升级检查
	 */
	private void initProductUpdate() {
		String upgradingCheckUrl = MapUtil.getString(UrlData.getUrlData(), "upgrading_check");
		OkHttpAnsy.getInstance(mContext).doGet(upgradingCheckUrl, upgradingCheckHandler);
	}

	private BaseHttpHandler upgradingCheckHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> upgradingCheckMap = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(upgradingCheckMap, "errcode");
			// Only errcode "200" with a non-null data map goes on; any other response ends here
			// without a message.
			if ("200".equals(returnCode)) {
				// 返回成功
				data = (Map<String, String>) upgradingCheckMap.get("data");
				if (data != null) {
					String description = data.get("description");
					id = data.get("id");
					initProductUpdateDialog(description);
				}
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};

	/**
	 * 显示更新信息
	 */
	private void initProductUpdateDialog(String description) {
		// An empty or missing description means no dialog is shown.
		if (!TextUtils.isEmpty(description)) {
			ProductUpdateDialog productUpdateDialog = new ProductUpdateDialog();
			productUpdateDialog.setData(description);
			productUpdateDialog.onCallBackListener(new UpdateDialog.OnButtonClickListener() {
				@Override
				public void onPositive() {
				}

				@Override
				public void onNegative() {
					// 暂不升级时访问升级确认接口
					String upgradingConfirmUrl = MapUtil.getString(UrlData.getUrlData(), "upgrading_confirm");
					// The "{id}" placeholder is replaced with the id from the check response; for
					// example ".../confirm/{id}" with id "7" becomes ".../confirm/7". The POST
					// body is an empty map.
					OkHttpAnsy.getInstance(mContext).doPost(upgradingConfirmUrl.replace("{id}", id), new HashMap<String, String>(), upgradingConfirmHandler);
				}
			});
			Log.i("TAG", "onMessageHandle: =====>");
			mFragmentHelper.showDialog(null, productUpdateDialog);
		}
	}

	private BaseHttpHandler upgradingConfirmHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}
	};
}
