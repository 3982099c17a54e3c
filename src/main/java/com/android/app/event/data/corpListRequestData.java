package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.CorpManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.List;
import java.util.Map;

public class corpListRequestData extends BaseData {

	private MyDataBase mDataBase;

	private List<Map<String, String>> workItemList;
	
	public corpListRequestData(String name, Object data, Context mContext) {
		super(name, data, mContext);
		mDataBase = MyDataBase.getInstance(mContext);
	}

	@Override
	public void render() {
		initCorpData();
	}

	private void initCorpData() {
		Map<String, Object> corpMap = CorpManager.getInstance().getCorpInfo();
		String enterDetail = MyManager.getMyPreference().read("enterdetail", "");
		// The inherited errMsg entries are merged into the map that getCorpInfo returned, and that
		// map is then posted.
		corpMap.putAll(errMsg);
		EventProcessor.getInstance(mContext).addAction("umsapp://data/load", corpMap, mContext);
		if (!"LoginActivity".equals(enterDetail)) {
			requestCorpList();
		}
		// The marker is cleared on every render. A stored "LoginActivity" therefore skips the
		// request only once, and the next render reads "" and fetches.
		MyManager.getMyPreference().write("enterdetail", "");
	}

	private BaseHttpHandler corpListHandle = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> corpMap = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(corpMap, "errcode");
			if ("0".equals(returnCode)) {
				// Only errcode "0" updates anything. The "corps" list is rewrapped as a JSON
				// string {"corps":[...]} for resetCorpInfo, but the raw response map is what gets
				// posted.
				List<Map<String, String>> corpsList = MapUtil.getList(corpMap, "corps");
				JSONObject corpJSON = new JSONObject();
				corpJSON.put("corps", corpsList);
				CorpManager.getInstance().resetCorpInfo(mContext, corpJSON.toJSONString());
				EventProcessor.getInstance(mContext).addAction("umsapp://data/load", corpMap, mContext);
			}
		}

	};

	private void requestCorpList() {
		String getMemberInfoURL = (String) UrlData.getUrlData().get("api_0008");
		HttpAsyncTask task = TaskFactory.createTask(corpListHandle, getMemberInfoURL);
		HttpController.getInstance().execute(task);
	}

}
