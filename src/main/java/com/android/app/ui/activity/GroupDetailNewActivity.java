/*
 * Shows the same group-detail screen as a list fed from two sources. A cached copy of the
 * department comes from ContactDBNew and is shown first by InitChildGroupTask, and a fresh copy is
 * requested from the "page-member-contact" URL. When the server replies with errcode "0", a worker
 * thread takes "deptlist" and "contactlist", sorts them, triggers a redraw through
 * refreshGroupDetail and then stores the reply with saveDepartment. Both paths write the same
 * childGroups and childContacts fields and both end in TYPE_GROUPCHILD_REF, so whichever finishes
 * last decides what the list shows.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactDBNew;
import com.android.app.global.UrlData;
import com.android.app.ui.adapter.DepartmentTypeAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.SortClassgroup;
import com.android.custom.util.SortContactBeanClass;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroupDetailNewActivity extends MyBaseActivity{
	private ExpandableListView expandableListView;
	private LinearLayout groupDetailBack;
	private TextView groupName;
	private Context mContext;
	private final int TYPE_GROUPCHILD_REF = 1;
	private List<Map<String, String>> childGroups;
	private List<Map<String, String>> childContacts;
	private Map<String, Object> groupDetailMap;
	private String departId;
	/**
	 * Last department map seen, from the cache or from the server reply.
	 */
	private Map<String,String>  childDetail;
	private ContactDBNew contactDB;
	
	private BaseHttpHandler deptListHandler = new BaseHttpHandler() {
		protected void onMessageHandle(Message msg) {
			final Map<String, String> deptListResult = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(deptListResult, "errcode");
			// Only errcode "0" is acted on; any other reply leaves the list as the cached load
			// drew it.
			if("0".equals(returnCode)){
				// Sorting and the database write stay off the main thread; the redraw is sent to
				// refreshGroupDetail, which runs on the main looper.
				Thread thread = new Thread(new Runnable(){    
				    @Override   
				    public void run() {  
						childDetail=deptListResult;
						childGroups = MapUtil.getList(childDetail, "deptlist");
						childContacts = MapUtil.getList(childDetail, "contactlist");
						if (childGroups.size() > 0) {
							SortClassgroup sort = new SortClassgroup();
							Collections.sort(childGroups, sort);
						}
						if (childContacts.size() > 0) {
							SortContactBeanClass sort = new SortContactBeanClass();
							Collections.sort(childContacts, sort);
						}
						// Sent before saveDepartment, so the screen updates without waiting for
						// the database write.
						refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
						contactDB.saveDepartment(childDetail);
				    }   
				});  
				thread.start();  
				
			}
		};
	};
	
	
	/**
	 * Rebuilds the adapter from whatever the two list fields hold when the message arrives, so a
	 * second message simply replaces the first drawing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshGroupDetail = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case TYPE_GROUPCHILD_REF:
				String[] generalsTypes = mContext.getResources().getStringArray(R.array.department_type);
				DepartmentTypeAdapter departTypeAdapter = new DepartmentTypeAdapter(mContext, generalsTypes,
						childGroups, childContacts);
				expandableListView.setAdapter(departTypeAdapter);
				// Every group is opened and the click listener returns true, so groups can't be
				// collapsed.
				for (int i = 0; i < departTypeAdapter.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
				expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return true;
					}
				});
				break;
			}

		}
	};

	@Override
	public int getRootViewId() {
		return R.layout.p_group_detail;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		// Must be set here, before initData starts InitChildGroupTask, which uses contactDB on its
		// worker thread.
		contactDB = ContactDBNew.getInstance(mContext);
		groupDetailBack = (LinearLayout) rootView.findViewById(R.id.back_layout);
		groupName = (TextView) rootView.findViewById(R.id.group_name);
		rootView.findViewById(R.id.contact).setOnClickListener(onClickListener);
		expandableListView = (ExpandableListView) findViewById(R.id.list);
		groupDetailBack.setOnClickListener(onClickListener);
		setBackColor(mContext,( RelativeLayout )rootView.findViewById(R.id.top_layout),groupName);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		groupDetailMap = (Map<String, Object>) IntentUtil.getData(intent);
		// Read once and shared by the cached load and the network request.
		departId = MapUtil.getString(groupDetailMap, "deptId");
		setGroupDetailData();
		// Cached load and network request start together and neither waits for the other.
		new InitChildGroupTask().execute();
		
		requestDeptList();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				GroupDetailNewActivity.this.finish();
				break;
			case R.id.contact:
				Map<String, String> mContactMap = ObjectFactory.newHashMap();
				mContactMap.put("menu_index", "2");
				IntentUtil.startActivity(mContext, HomeActivity.class, mContactMap);
				
				break;
			}
		};
	};

	private class InitChildGroupTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			// The cached map is read with the same "deptlist" and "contactlist" keys as the server
			// reply.
			childDetail = contactDB.getDeptdetail(departId);
			childGroups = MapUtil.getList(childDetail, "deptlist");
			childContacts = MapUtil.getList(childDetail, "contactlist");
			// Lists are sorted only when non-empty, matching the server path.
			if (childGroups.size() > 0) {
				SortClassgroup sort = new SortClassgroup();
				Collections.sort(childGroups, sort);
			}
			if (childContacts.size() > 0) {
				SortContactBeanClass sort = new SortContactBeanClass();
				Collections.sort(childContacts, sort);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
		}
	}

	private void setGroupDetailData() {
		String strGroupName = MapUtil.getString(groupDetailMap, "name");
		groupName.setText(strGroupName);
	}
	
	
	
	/**
	 * Looks up the endpoint in UrlData's map under "page-member-contact", sends departId as
	 * "deptId" and routes the reply to deptListHandler.
	 */
	private void requestDeptList(){
		String deptListUrl = MapUtil.getString(UrlData.getUrlData(), "page-member-contact");
		Map<String, String> parms = ObjectFactory.newHashMap();
		parms.put("deptId", departId);
		HttpAsyncTask task = TaskFactory.createTask(deptListHandler, deptListUrl,
				parms);
		HttpController.getInstance().execute(task);
	}
}
