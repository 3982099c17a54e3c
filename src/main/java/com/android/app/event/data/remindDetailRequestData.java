package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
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
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;

import java.util.List;
import java.util.Map;

public class remindDetailRequestData extends BaseData {
	private String alertId;
	private List<Map<String, Object>> remindItemList;

	public remindDetailRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	@Override
	public void render() {
		remindItemList = ObjectFactory.newArrayList();
		// render expects data to be a Map holding "alertId"; any other type fails the cast.
		alertId = MapUtil.getString((Map<String, String>) data, "alertId");
		Map<String, Object> remindItemMap = GlobalDB.getInstance(mContext).getRemindDetail(alertId);
		MyLog.d("WWW==本地alert:" + remindItemMap);
		detailMap2List(remindItemMap);
		queryRemindDetail();
	}

	private void queryRemindDetail() {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("alertId", alertId);
		String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0041");
		HttpAsyncTask task = TaskFactory.createTask(remindDetailHandler, delGroupMemberURL, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler remindDetailHandler = new BaseHttpHandler() {
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
		}

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> remindItemMap = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(remindItemMap, "errcode");
			if (!"0".equals(returnCode)) {
				String message = MapUtil.getString(remindItemMap, "errmsg");
				UIUtils.showToast(mContext, message);
			} else {
				String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
				// The current user's corpId is added so that the saved row carries it.
				remindItemMap.put("corpId", corpId);
				MyLog.d("WWW==请求alert:" + remindItemMap);
				detailMap2List(remindItemMap);
				// The response is saved only after detailMap2List has posted it, so the screen
				// updates before the database write.
				GlobalDB.getInstance(mContext).saveRemindDetail(remindItemMap);
			}
		}
	};

	/**
	 * Builds three entries in a fixed order: unreceivedMembers, unconfirmedMembers,
	 * confirmedMembers. Each entry holds its "type" name and a member list parsed from the JSON
	 * string stored under that same key. For example, a JSON array of two objects under
	 * "confirmedMembers" becomes a members list of two maps in the third entry.
	 */
	private void detailMap2List(Map<String, Object> remindItemMap) {
		Map<String, Object> unreceivedMembers = ObjectFactory.newHashMap();
		unreceivedMembers.put("type", "unreceivedMembers");
		unreceivedMembers.put("members", JSON.parseObject(MapUtil.getString(remindItemMap, "unreceivedMembers"), List.class));
		Map<String, Object> unconfirmedMembers = ObjectFactory.newHashMap();
		unconfirmedMembers.put("type", "unconfirmedMembers");
		unconfirmedMembers.put("members", JSON.parseObject(MapUtil.getString(remindItemMap, "unconfirmedMembers"), List.class));
		Map<String, Object> confirmedMembers = ObjectFactory.newHashMap();
		confirmedMembers.put("type", "confirmedMembers");
		confirmedMembers.put("members", JSON.parseObject(MapUtil.getString(remindItemMap, "confirmedMembers"), List.class));
		// The list is replaced rather than appended to, so a second call posts three entries, not
		// six.
		remindItemList = ObjectFactory.newArrayList();
		remindItemList.add(unreceivedMembers);
		remindItemList.add(unconfirmedMembers);
		remindItemList.add(confirmedMembers);
		MyLog.d("WWW==请求alert 2:" + remindItemList);
		EventProcessor.getInstance(mContext).addAction("umsapp://data/load", remindItemList, mContext);
	}

}
