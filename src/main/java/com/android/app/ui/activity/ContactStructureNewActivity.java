/*
 * Shows the sub-groups of the department given by the "deptId" intent extra, fed from two sources.
 * InitGroupTask loads the department's cached "deptlist" JSON from ContactDBNew, and
 * requestDeptList fetches the list from the server at the same time. Each source sorts its list
 * with SortClassgroup, replaces groupList and sends TYPE_GROUP_REF, so refreshContacts draws
 * whichever list was stored last. A successful server reply is also written back to ContactDBNew
 * as JSON, which becomes the cached copy for the next visit. Row taps, the contact tab and the
 * back bar behave as the handlers below define.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactDBNew;
import com.android.app.global.UrlData;
import com.android.app.ui.adapter.ContactGroupAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.SortClassgroup;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactStructureNewActivity extends MyBaseActivity {

	private LinearLayout groupDetailBack;
	private ListView contactGroupList;
	private TextView groupName;

	private ContactGroupAdapter groupAdapter;
	private List<Map<String, String>> groupList;
	private final int TYPE_GROUP_REF = 2;
	private Context mContext;
	private String deptId;
	private ContactDBNew contactDB;

	@SuppressLint("HandlerLeak")
	private Handler refreshContacts = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TYPE_GROUP_REF:
					// Skips an empty list only while no adapter exists; otherwise an empty list
					// clears rows already on screen so they match the field.
					if(groupList.size() == 0 && groupAdapter == null){
						return;
					}
					if (groupAdapter == null) {
						groupAdapter = new ContactGroupAdapter(mContext, groupList);
						contactGroupList.setAdapter(groupAdapter);
					} else {
						groupAdapter.setContactData(groupList);
						groupAdapter.notifyDataSetChanged();
					}
					contactGroupList.setOnItemClickListener(onItemClickListener);
					break;
			}
		}

	};
	
	@Override
	public int getRootViewId() {
		return R.layout.p_contact_structure;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		groupDetailBack = (LinearLayout)rootView.findViewById(R.id.back_layout);
		groupName = (TextView)rootView.findViewById(R.id.group_name);
		rootView.findViewById(R.id.contact).setOnClickListener(onClickListener);
		groupDetailBack.setOnClickListener(onClickListener);
		contactGroupList = (ListView)rootView.findViewById(R.id.contact_group_list);
		contactGroupList.setDividerHeight(0);//隐藏listView每项的分割线

		// 设置背景颜色 以及 title 颜色
		setBackColor(mContext, (RelativeLayout)rootView.findViewById(R.id.top_layout), groupName);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Used unchanged as both the cache lookup key and the request parameter. It is null if the
		// extra is absent.
		deptId = getIntent().getStringExtra("deptId");
		contactDB = ContactDBNew.getInstance(mContext);
		groupList = ObjectFactory.newArrayList();
		// The cache load and the network request run concurrently with no ordering, so if the
		// cache task finishes after the server reply, the cached list replaces the fresh one.
		new InitGroupTask().execute();
		requestDeptList();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			switch (arg0.getId()) {
				case R.id.contact_group_list:
					IntentUtil.startActivity(mContext, GroupDetailActivity.class,groupList.get(position));
					break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.contact://点击TAB
					Map<String, String> mContactMap = ObjectFactory.newHashMap();
					mContactMap.put("menu_index", "2");
					IntentUtil.startActivity(mContext, HomeActivity.class, mContactMap);
					break;
				case R.id.back_layout:
					//返回组织结构列表
					finish();
					break;
			}
		}
	};

	private class InitGroupTask extends AsyncTask<Void,Void,Void>{

		@Override
		@SuppressWarnings("unchecked")
		protected Void doInBackground(Void... params) {
			Map<String, String> groupDetail = contactDB.getDeptdetail(deptId);
			// The "deptlist" value is a JSON array string. When it is parsed as a raw List, its
			// elements come back as JSON object maps, hence the unchecked suppression.
			List<Map<String, String>> savedList = JSON.parseObject(MapUtil.getString(groupDetail,"deptlist"),List.class);
			// nothing cached for this department yet
			if (savedList == null) {
				return null;
			}
			// When nothing is cached, groupList stays the empty placeholder. The handler's early
			// return then skips the refresh while no adapter exists.
			groupList = savedList;
			SortClassgroup sort = new SortClassgroup();
			Collections.sort(groupList, sort);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
		}
	}
	
	private void requestDeptList() {
		// The endpoint URL is looked up in UrlData's map under the "page-member-contact" key.
		String deptListUrl = MapUtil.getString(UrlData.getUrlData(), "page-member-contact");
		Map<String, String> parms = ObjectFactory.newHashMap();
		parms.put("deptId", deptId);
		HttpAsyncTask task = TaskFactory.createTask(deptListHandler, deptListUrl, parms);
		HttpController.getInstance().execute(task);
	}
	
	private BaseHttpHandler deptListHandler = new BaseHttpHandler() {

		@Override
		@SuppressWarnings("unchecked")
		protected void onMessageHandle(Message msg) {
			// Only an "errcode" of "0" is handled. Any other code, or a missing one, leaves the
			// screen showing whatever the cache produced.
			Map<String, Object> deptListResult = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(deptListResult, "errcode");
			if("0".equals(returnCode)){
				final List<Map<String, String>> deptList = MapUtil.getList(deptListResult, "deptlist");
				// The sort and the database write run on a new thread, off the main thread. The UI
				// update is routed through refreshContacts.
				new Thread(new Runnable() {	
					@Override
					public void run() {
						SortClassgroup sort = new SortClassgroup();
						Collections.sort(deptList, sort);
						groupList = deptList;
						// The message is sent before saving, so the list shows without waiting for
						// the database write.
						refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
						Map<String, String> deptDetail = ObjectFactory.newHashMap();
						deptDetail.put("id", deptId);
						// Stored as JSON under "deptlist", the same key InitGroupTask parses on
						// the next load, with the department id under "id".
						deptDetail.put("deptlist", JSON.toJSONString(deptList));
						contactDB.saveDepartment(deptDetail);
					}
				}).start();
				
			}
		}
	};
}
