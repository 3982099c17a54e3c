package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

/**
 * 获取分享应用二维码地址
 * 
 */
public class ShareAppRequestData extends BaseData {

	/**
	 * 
	 * @param name
	 *            表示请求的type(action)
	 * @param data
	 *            请求的参数以 MAP形式存储
	 * @param mContext
	 *            上下文环境
	 */

	public ShareAppRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	public void render() {

		String loginUrl = MapUtil.getString(UrlData.getUrlData(),
				"INSTALL_QR_PATH");
		// The parameter map stays empty, so the request carries no parameters.
		Map<String, String> params = ObjectFactory.newHashMap();

		HttpAsyncTask task = TaskFactory.createTask(installQrHandler, loginUrl,
				params);
		HttpController.getInstance().execute(task);

	}

	/**
	 * This field initializer runs after the super constructor, so mContext must be set by then, or
	 * mContext.getString throws while the object is being built; the handler gets the context,
	 * true and the login_now text.
	 */
	private BaseHttpHandler installQrHandler = new BaseHttpHandler(mContext,
			true, mContext.getString(R.string.login_now)) {

		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> loginResult = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(loginResult, "errcode");

			// The data sub-map is read before the code check but is forwarded only on success; on
			// any other errcode nothing is queued.
			Map<String, Object> data = MapUtil.getMap(loginResult, "data");
			if ("0".equals(returnCode)) {
				EventProcessor.getInstance(mContext).addAction(
						"umsapp://data/share-app", data, mContext);
			}
		}
	};

}
