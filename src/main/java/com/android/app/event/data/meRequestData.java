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

import java.util.HashMap;
import java.util.Map;

public class meRequestData extends BaseData {

	public meRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	@Override
	public void render() {
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		Map<String, String> userDetailMap = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);
		String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
		boolean hasNewCorpsMsg = GlobalDB.getInstance(mContext).getAllCorpsUnread(corpId);
		if (hasNewCorpsMsg) {
			userDetailMap.put("hasCorpMessage", "1");
		}
		// The contact row is merged into the inherited errMsg map, and errMsg, not userDetailMap,
		// is the map that is posted.
		errMsg.putAll(userDetailMap);
		EventProcessor.getInstance(mContext).addAction("umsapp://data/me", errMsg, mContext);
		refreshUserInfo();
	}

	private void refreshUserInfo() {
		// memberId is read again from UserInfoManager rather than passed in from render.
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", memberId);
		String getMemberInfoURL = (String) UrlData.getUrlData().get("api_0016");
		HttpAsyncTask task = TaskFactory.createTask(memberInfoHandle, getMemberInfoURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler memberInfoHandle = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> memberInfo = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(memberInfo, "errcode");
			// Only errcode "0" posts. The unread flag is computed again when the reply arrives, so
			// it counts messages that came in while the request was pending.
			if ("0".equals(returnCode)) {
				String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
				boolean hasNewCorpsMsg = GlobalDB.getInstance(mContext).getAllCorpsUnread(corpId);
				if (hasNewCorpsMsg) {
					memberInfo.put("hasCorpMessage", "1");
				}
				EventProcessor.getInstance(mContext).addAction("umsapp://data/me", memberInfo, mContext);
			}
		}

	};

}
