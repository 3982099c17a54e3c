/*
 * Shows the contact groups stored in the local database as a list. initData starts InitGroupTask,
 * which reads every group from ContactsDB off the main thread, sorts the rows with SortClassgroup
 * and stores them in groupList. When the task finishes it sends TYPE_GROUP_REF to refreshContacts,
 * which builds or refreshes the adapter on the main thread and only then attaches the row click
 * listener. A row tap opens GroupDetailActivity with that row's map, the contact tab opens
 * HomeActivity, and the back bar finishes the screen. mContext is set in initView, so initView
 * must run before the task and the listeners use it.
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

import com.android.app.db.ContactsDB;
import com.android.app.ui.adapter.ContactGroupAdapter;
import com.android.custom.util.SortClassgroup;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactStructureActivity extends MyBaseActivity {

	private LinearLayout groupDetailBack;
	private ListView contactGroupList;
	private TextView groupName;

	private ContactGroupAdapter groupAdapter;
	private List<Map<String, String>> groupList;
	/**
	 * Message code shared by InitGroupTask, which sends it, and refreshContacts, which handles it.
	 */
	private final int TYPE_GROUP_REF = 2;
	private Context mContext;

	@SuppressLint("HandlerLeak")
	private Handler refreshContacts = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_GROUP_REF:

				// The first message creates the adapter and attaches it; later messages hand the
				// new list to the same adapter and redraw it.
				if (groupAdapter == null) {
					groupAdapter = new ContactGroupAdapter(mContext, groupList);
					contactGroupList.setAdapter(groupAdapter);
				} else {
					groupAdapter.setContactData(groupList);
					groupAdapter.notifyDataSetChanged();
				}
				// The click listener is attached only once data has arrived, because a click reads
				// groupList by its row position.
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
		// Empty placeholder list until InitGroupTask swaps in the database rows.
		groupList = ObjectFactory.newArrayList();
		new InitGroupTask().execute();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			switch (arg0.getId()) {
				case R.id.contact_group_list:
					// groupList is the same sorted list the adapter shows, so position picks the
					// tapped row's map. For example, position 0 sends the first group after
					// sorting.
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
		protected Void doInBackground(Void... params) {
			// The field is reassigned on the background thread. The handler reads it only after
			// onPostExecute has posted the message.
			groupList = ContactsDB.getInstance(mContext).getAllGroups();
			SortClassgroup sort = new SortClassgroup();
			Collections.sort(groupList, sort);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the refresh message follows the background
			// load and the sort.
			refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
		}
	}
}
