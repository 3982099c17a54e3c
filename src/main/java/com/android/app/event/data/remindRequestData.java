package com.android.app.event.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.android.app.db.GlobalDB;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class remindRequestData extends BaseData {

	private GlobalDB globalDB;

	public remindRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
		globalDB = GlobalDB.getInstance(mContext);
	}

	@Override
	public void render() {
		Map<String, Object> remindData;
		List<Map<String, String>> remindListData = ObjectFactory.newArrayList();
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		remindListData = globalDB.getRemindList(memberId);
		remindData = ObjectFactory.newHashMap();
		remindData.put("alerts", remindListData);
		// errMsg entries are merged into the local post only; the server response is posted
		// without them.
		remindData.putAll(errMsg);
		EventProcessor.getInstance(mContext).addAction("umsapp://data/remind-list", remindData, mContext);
		requestRemindList();
	}

	public void requestRemindList() {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("type", "A");
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		paramsMap.put("memberId", memberId);
		String remindUrl = (String) UrlData.getUrlData().get("api_0040");
		HttpAsyncTask task = TaskFactory.createTask(remindUrlListHandler, remindUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler remindUrlListHandler = new BaseHttpHandler() {
		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
			String resultCode = MapUtil.getString(messageMap, "errcode");
			if ("0".equals(resultCode)) {
				List<Map<String, String>> remindListData = MapUtil.getList(messageMap, "alerts");
				EventProcessor.getInstance(mContext).addAction("umsapp://data/remind-list", messageMap, mContext);
				new SaveRemindListTask(remindListData).execute();
			}
		}
	};

	private class SaveRemindListTask extends AsyncTask<Void, Void, Void> {

		private List<Map<String, String>> remindList;

		public SaveRemindListTask(List<Map<String, String>> remindList) {
			this.remindList = remindList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// memberId is read when the task runs, not when the request was sent.
			String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
			// All stored reminders of the member are deleted first, so the table ends up matching
			// the latest response; an empty "alerts" list leaves none stored.
			globalDB.deleteAllRemind(memberId);
			for (Map<String, String> roomMap : remindList) {
				// Each row is stamped with memberId so it is stored under the current member.
				roomMap.put("memberId", memberId);
				globalDB.saveRemindList(roomMap);
			}
			return null;
		}

		/**
		 * Runs on the main thread after the save. The broadcast carries Msg "remindfragment" and
		 * is skipped when the list is empty.
		 */
		protected void onPostExecute(Void result) {
			if (remindList.size() > 0) {
				Intent intent = new Intent();
				intent.setAction("com.service.AlertService");
				intent.putExtra("Msg", "remindfragment");
				mContext.sendBroadcast(intent);
			}

			super.onPostExecute(result);
		}

	}
}
