package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class contactDetailRequestData extends BaseData {

	public contactDetailRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	@Override
	public void render() {
		// data must be a Map<String, String>; any other type throws ClassCastException here.
		Map<String, String> parms = (Map<String, String>) data;
		String contactId = MapUtil.getString(parms, "contactId");
		// 先去本地拿数据
		Map<String, String> contactData = ContactsDB.getInstance(mContext)
				.selectContactById(contactId);
		// 有数据则发新地址，没有数据则请求
		if (contactData.size() > 0) {
			EventProcessor.getInstance(mContext).addAction("umsapp://data/load",
					contactData, mContext);
		} else {
			// Only the presence of the memberId key is checked, not its value.
			if (parms.containsKey("memberId")) {
				refreshUserInfo(parms);
			} else {
				EventProcessor.getInstance(mContext).addAction(
						"umsapp://data/load", data, mContext);
			}
		}
	}

	/**
	 * 如果contactId本地没有 则根据memberId刷新个人信息
	 */
	private void refreshUserInfo(Map<String, String> mData) {
		String memberId = MapUtil.getString(mData, "memberId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", memberId);
		String getMemberInfoURL = (String) UrlData.getUrlData().get("api_0016");
		HttpAsyncTask task = TaskFactory.createTask(memberInfoHandle,
				getMemberInfoURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler memberInfoHandle = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {

			Map<String, String> contactData = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(contactData, "errcode");

			// On a non-zero errcode nothing is queued, so the caller receives no data-load for
			// this request.
			if ("0".equals(returnCode)) {
				EventProcessor.getInstance(mContext).addAction(
						"umsapp://data/load", contactData, mContext);
			}
		}
	};
}
