package com.android.app.event.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.List;
import java.util.Map;

/**
 * @title 我的工作项
 * @describe 前端请求我的工作项需要的数据流程
 */
public class workbenchRequestData extends BaseData {

	// 获取用户相关信息
	private Map<String, String> userInfo = UserInfoManager.getInstance()
			.getUserInfo();
	// 获取机关单位相关信息
	private Map<String, Object> corpInfo = CorpManager.getInstance()
			.getCorpInfo();
	// 工作项对应的key值
	private String workItemListKey = MapUtil.getString(userInfo, "corpId")
			+ "_" + "work" + MapUtil.getString(userInfo, "memberId");
	
	// 网络请求回来处理
	private BaseHttpHandler workitemHandler = new BaseHttpHandler() {
		// Runs when the HTTP task for requestWorkItem completes, with the parsed reply map in
		// msg.obj.
		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> workBenchMap = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(workBenchMap, "errcode");
			// Replies with any other errcode are neither posted nor cached, so the page keeps
			// showing the cached items.
			if ("0".equals(returnCode)) {
				EventProcessor.getInstance(mContext).addAction(
						"umsapp://data/workbench", workBenchMap, mContext);
				// The same map that was just posted becomes the cached copy read by initWorkItem
				// on the next render.
				corpInfo.put(workItemListKey, workBenchMap);
			}
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			// Failures only get the base handler's treatment, and the cache stays as it was.
			super.onExceptionHandle(msg);
		}
	};

	public workbenchRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
	}

	@Override
	public void render() {
		initWorkItem();
	}

	/**
	 * 加载本地缓存的工作项
	 */
	@SuppressWarnings("unchecked")
	private void initWorkItem() {
		Map<String, Object> workItemData = MapUtil
				.getMap(corpInfo, workItemListKey);
		// The cached items are posted before the request starts, so the page gets data without
		// waiting for the network.
		EventProcessor.getInstance(mContext).addAction(
				"umsapp://data/workbench", workItemData, mContext);
		requestWorkItem();
	}

	/**
	 * 加载网络数据
	 */
	private void requestWorkItem() {
		// The endpoint is looked up in UrlData on every call rather than kept in a field.
		String requestWorkURL = (String) UrlData.getUrlData().get("api_0015");
		HttpAsyncTask task = TaskFactory.createTask(workitemHandler,
				requestWorkURL);
		HttpController.getInstance().execute(task);
	}

	/**
	 * @title 为工作项补充分组和排序信息
	 */
	@SuppressWarnings("unused")
	private class SaveWorkItemtTask extends
			AsyncTask<Void, Void, Void> {
		private List<Map<String, Object>> workList;
		private boolean isDBEmpty = false;

		public SaveWorkItemtTask(List<Map<String, Object>> messageList) {
			this.workList = messageList;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// groupSort counts positions in workList, and itemSort counts items across all groups
			// together.
			int groupSort = 0;
			int itemSort = 0;
			for (Map<String, Object> roomMap : workList) {
				// An empty group map still advances the group counter, so group numbers keep
				// matching list positions.
				if (roomMap.size() == 0) {
					groupSort++;
					continue;
				} else {
					String gropname = MapUtil.getString(roomMap, "groupName");
					String groupsort = MapUtil.getString(roomMap, "groupsort");
					List<Map<String, String>> workitem = MapUtil.getList(
							roomMap, "businesses");
					for (Map<String, String> item : workitem) {
						item.put("groupsort", String.valueOf(groupSort));
						item.put("itemsort", String.valueOf(itemSort));
						item.put("groupName", gropname);
						item.put("groupsort", groupsort);
						// itemSort is never reset between groups: groups of 2 and 3 items give
						// itemsort values 0 to 4.
						itemSort++;
					}
				}
				groupSort++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}
