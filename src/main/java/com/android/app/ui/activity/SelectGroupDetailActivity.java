/*
 * Shows one department of a contact picker as an always-expanded list of sub-departments and
 * members, and keeps the shared selection state up to date. initData reads the department map from
 * the intent, shows its name, and starts InitChildGroupTask, which loads and sorts sub-departments
 * and contacts off the UI thread. When the task finishes it posts TYPE_GROUPCHILD_REF to
 * refreshGroupDetail, which builds the adapter on the main thread; onResume and refreshContact
 * post the same message. The select methods edit the static lists held by CreateGroupChatActivity.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.ui.adapter.SelectDepartmentTypeAdapter;
import com.android.custom.util.SortClassgroup;
import com.android.custom.util.SortContactBeanClass;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SelectGroupDetailActivity extends MyBaseActivity{
	
	/**
	 * Written by InitChildGroupTask in the background and read by the handler on the main thread
	 * when the refresh message arrives.
	 */
	private List<Map<String, String>> childGroups,childContacts;
	
	/** 返回箭头 */
	private LinearLayout groupDetailBack;
	
	private Context mContext;
	
	/** 群组名称 */
	private TextView groupName;
	
	/** 群组详情数据*/
	private Map<String, Object> groupDetailMap;
	
	/** 二级菜单布局*/
	private ExpandableListView expandableListView;//展开式列表
	
	/**
	 * Message code for rebuilding the list from childGroups and childContacts without querying the
	 * database again.
	 */
	private final int TYPE_GROUPCHILD_REF = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler refreshGroupDetail = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_GROUPCHILD_REF:
				
				// The department_type string array is passed to the adapter together with both
				// loaded lists.
				String[] generalsTypes = mContext.getResources().getStringArray(R.array.department_type);
				SelectDepartmentTypeAdapter departTypeAdapter = new SelectDepartmentTypeAdapter(
						mContext, generalsTypes, childGroups, childContacts);
				expandableListView.setAdapter(departTypeAdapter);
				// Expands every group the adapter reports, so members are visible without tapping
				// a header.
				for (int i = 0; i < departTypeAdapter.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
				// 分组始终展开，不响应点击
				expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						// Returning true consumes the click, so a header tap can never collapse a
						// group.
						return true;
					}
				});
			
				break;
				
				default:
					break;
			}
		}
		
	};
	
	
	
	
	
	@Override
	public int getRootViewId() {
		return R.layout.p_select_group_detail;
	}
	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		groupDetailBack = (LinearLayout) rootView.findViewById(R.id.back_layout);
		groupName = (TextView) rootView.findViewById(R.id.group_name);
		rootView.findViewById(R.id.contact).setOnClickListener(onClickListener);
		
		expandableListView = (ExpandableListView) findViewById(R.id.list);
		groupDetailBack.setOnClickListener(onClickListener);
		setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.top_layout), groupName);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void initData(Bundle savedInstanceState) {
		// The intent data is read as a map; "deptId" and "name" are taken from it below.
		groupDetailMap = (Map<String, Object>) IntentUtil.getData(getIntent());
		// The name is shown before the task starts, so the title appears while the lists are still
		// loading.
		setGroupDetailData();
		new InitChildGroupTask().execute();
	}
	
	
	/**
	 * 初始化部门数据
	 */
	private class InitChildGroupTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The same deptId drives both the sub-department query and the contact query.
			String departId = MapUtil.getString(groupDetailMap, "deptId");
			childGroups = ContactsDB.getInstance(mContext).selectChildGroup(departId);

			// The static flag from CreateGroupChatActivity decides which of the two contact
			// queries is used.
			if(CreateGroupChatActivity.isFromWebView){
				childContacts = ContactsDB.getInstance(mContext).selectGroupContactById(departId);
			}else{
				childContacts = ContactsDB.getInstance(mContext).selectGroupContactNotNullById(departId);
			}
			
			// Sorting is skipped for empty lists; sub-departments and people each use their own
			// comparator.
			if (childGroups.size() > 0) {// 子级部门排序
				SortClassgroup sort = new SortClassgroup();
				Collections.sort(childGroups, sort);
			}
			
			if (childContacts.size() > 0) {// 人员排序
				SortContactBeanClass sort = new SortContactBeanClass();
				Collections.sort(childContacts, sort);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, and routing through the handler keeps a
			// single rebuild path shared with onResume and refreshContact.
			refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
		}

	}
	
	/**
	 * 设置群组名称
	 */
	private void setGroupDetailData() {
		String strGroupName = MapUtil.getString(groupDetailMap, "name"); 
		groupName.setText(strGroupName);
	}
	
	/**
	 * Rebuilds the adapter from the lists already held; nothing is reloaded.
	 */
	public void refreshContact(){
		refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
	}
	
	
	/**
	 * contains uses Map.equals, so a map with the same entries as one already selected is not
	 * added a second time.
	 */
	public void selectAdd(Map<String, String> contactDetail){
		if(!CreateGroupChatActivity.selectContactList.contains(contactDetail)){
			CreateGroupChatActivity.selectContactList.add(contactDetail);
		}
	}
	
	/**
	 * Same duplicate check as selectAdd, applied to each contact in turn.
	 */
	public void selectAddAll(List<Map<String, String>> contactList){
		for(Map<String, String> contactDetail:contactList){
			if(!CreateGroupChatActivity.selectContactList.contains(contactDetail)){
				CreateGroupChatActivity.selectContactList.add(contactDetail);
			}
		}
	}
	
	/**
	 * Contacts listed in cannotSelectContactList are never removed, so they stay selected.
	 */
	public void selectRemove(Map<String, String> contactDetail){
		if(!CreateGroupChatActivity.cannotSelectContactList.contains(contactDetail)){
			CreateGroupChatActivity.selectContactList.remove(contactDetail);
		}
	}
	
	
	public void selectRemoveAll(List<Map<String, String>> contactList){
		for(Map<String, String> contactDetail:contactList){
			if(!CreateGroupChatActivity.cannotSelectContactList.contains(contactDetail)){
				CreateGroupChatActivity.selectContactList.remove(contactDetail);
			}
		}
	}
	
	/**
	 * Marks a contact as locked; a later selectRemove of that contact has no effect.
	 */
	public void cannotSelectAdd(Map<String, String> contactDetail){
		if(!CreateGroupChatActivity.cannotSelectContactList.contains(contactDetail)){
			CreateGroupChatActivity.cannotSelectContactList.add(contactDetail);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens HomeActivity and passes "menu_index" as "2".
			case R.id.contact:// 常用联系人
				Map<String, String> mContactMap = ObjectFactory.newHashMap();
				mContactMap.put("menu_index", "2");
				IntentUtil.startActivity(mContext, HomeActivity.class, mContactMap);
				break;
		
			case R.id.back_layout:// 返回键
				finish();
				break;
				
			default:
				break;
			}
		}
	};
	
}
