package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.db.GlobalDB;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.util.HashMap;
import java.util.Map;

public class UserCenterRequestData extends BaseData {

	public UserCenterRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	@Override
	public void render() {
		String memberId = MapUtil.getString(
				UserInfoManager.getInstance().getUserInfo(), "memberId");
		Map<String, String> userDetailMap = ContactsDB.getInstance(mContext)
				.selectContactBymemberId(memberId);
		// 设置是否有企业未读消息
		String corpId = MapUtil.getString(
				UserInfoManager.getInstance().getUserInfo(), "corpId");
		// "hasCorpMessage" is added only when there is an unread message. When it is absent, there
		// is none.
		boolean hasNewCorpsMsg = GlobalDB.getInstance(mContext).getAllCorpsUnread(corpId);
		if(hasNewCorpsMsg){
			userDetailMap.put("hasCorpMessage", "1");
		}
		// 设置是否有企业未读消息end

		errMsg.putAll(userDetailMap);
		MyLog.d("=========usercenter resuestdata=============");
		EventProcessor.getInstance(mContext).addAction(
				"umsapp://data/load", userDetailMap, mContext);

		// Runs after the local load is queued, so the local result is dispatched before the
		// network request starts.
		refreshUserInfo();
	}

	/**
	 * 刷新个人信息
	 */
	private void refreshUserInfo() {
		String memberId = MapUtil.getString(
				UserInfoManager.getInstance().getUserInfo(), "memberId");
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

			Map<String, Object> memberInfo = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(memberInfo, "errcode");
			// A non-zero errcode is dropped with no toast and no second load.
			if ("0".equals(returnCode)) {
				// 设置是否有企业未读消息
				String corpId = MapUtil.getString(UserInfoManager.getInstance()
						.getUserInfo(), "corpId");
				// The unread flag is computed again here and added to the server map, so both
				// passes carry it the same way.
				boolean hasNewCorpsMsg = GlobalDB.getInstance(
						mContext).getAllCorpsUnread(corpId);
				if (hasNewCorpsMsg) {
					memberInfo.put("hasCorpMessage", "1");
				}
				// 设置是否有企业未读消息end
				EventProcessor.getInstance(mContext).addAction(
						"umsapp://data/load", memberInfo, mContext);
			}
		}
	};
}
