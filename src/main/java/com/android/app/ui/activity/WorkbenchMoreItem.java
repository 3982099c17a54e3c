/*
 * Lists the extra workbench items read from the local database. Each onResume starts a
 * WorkbenchTask, which queries MyDataBase off the main thread and passes the rows to
 * onPostExecute. That method builds the adapter on first use and afterwards refreshes the same
 * list in place. The title-bar back control only closes the screen.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.ui.adapter.ListGridLayoutAdapter;
import com.android.util.ObjectFactory;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多工作台
 */
public class WorkbenchMoreItem extends MyBaseActivity{
	
	private Context mContext;
	private ListView workListView;
	private List<Map<String, Object>> workItemList;
	private MyDataBase mDataBase;
	private ListGridLayoutAdapter listAdapter;

	@Override
	public int getRootViewId() {
		return R.layout.p_workbench_moreitem;
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;
		mDataBase = MyDataBase.getInstance(this);
		workListView = (ListView)view.findViewById(R.id.workbench_morelist);
		workListView.setDividerHeight(0);
		workListView.setDivider(null);
		view.findViewById(R.id.title_back).setOnClickListener(onClickListener);
		setBackColor(mContext, (RelativeLayout)view.findViewById(R.id.main_ll_boxtop_contacts), 
				(TextView)view.findViewById(R.id.title_text));
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// Placeholder until the first task result replaces this list.
		workItemList = ObjectFactory.newArrayList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Reloads on every return to the screen, so rows changed elsewhere show up.
		new WorkbenchTask().execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			@SuppressWarnings("rawtypes")
			Map item = new HashMap();
			switch (view.getId()) {
			case R.id.title_back:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private class WorkbenchTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Runs on a background thread, using the database instance obtained in initView.
			return mDataBase.getWorkItemMore();
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			if (listAdapter == null) {
				// The first result becomes the adapter's backing list itself.
				workItemList = result;
				listAdapter =  new ListGridLayoutAdapter(mContext, workItemList);
				workListView.setAdapter(listAdapter);
			} else {
				// Later results are copied into that same list, the one handed to the adapter, so
				// notifyDataSetChanged shows the new rows without replacing the adapter.
				workItemList.clear();
				workItemList.addAll(result);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
