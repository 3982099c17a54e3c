/*
 * Lists the member groups of one reminder, such as unreceived, unconfirmed and confirmed members,
 * one row per group. Each group map has a "type" and a "members" JSON array. getView parses the
 * array and builds a title of group label plus head count. It then adds every member view from
 * RemindDetailGridLayoutAdapter to a five-column GridLayout.
 */
package com.android.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class RemindDetailAdapter extends BaseAdapter {
	/** 上下文 对象 */
	private Context mcontext;
	/** 联系人实际数据列表 */
	private List<Map<String, String>> mListData;
	private LayoutInflater inflater;

	public RemindDetailAdapter(Context context, List<Map<String, String>> mListData) {
		this.mcontext = context;
		this.mListData = mListData;
		inflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView detailName;
		public GridLayout detailGridLayout;

		public ImageView unConfirmIcon;
		public ImageView confirmIcon;
		public RelativeLayout workTitle;
		public RelativeLayout workFoot;
	}

	/**
	 * @return String
	 * @description 按成员分组类型生成标题（类型 + 人数）
	 */
	public String detailTitle(Map<String, String> contactMap, String mCount) {
		String title = MapUtil.getString(contactMap, "type");
		String detailTitleStr = "";
		if ("unreceivedMembers".equals(title)) {
			detailTitleStr = mcontext.getResources().getString(R.string.not_receive) + mCount
					+ mcontext.getResources().getString(R.string.detail_persons);
		} else if ("unconfirmedMembers".equals(title)) {
			detailTitleStr = mcontext.getResources().getString(R.string.not_confirm) + mCount
					+ mcontext.getResources().getString(R.string.detail_persons);
		} else if ("confirmedMembers".equals(title)) {
			detailTitleStr = mcontext.getResources().getString(R.string.confirm) + mCount
					+ mcontext.getResources().getString(R.string.detail_persons);
		} else {
			detailTitleStr = mcontext.getResources().getString(R.string.unread) + mCount
					+ mcontext.getResources().getString(R.string.detail_persons);
		}
		return detailTitleStr;
	}

	/**
	 * Swaps in the new group list and redraws every row; getView reads mListData directly at each
	 * call.
	 */
	public void setListGridData(List<Map<String, String>> mListData) {
		this.mListData = mListData;
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> contactMap = mListData.get(position);
		// convertView is ignored, so each call inflates and fills a new row and grid.
		ViewHolder viewHolder = new ViewHolder();
		View view = inflater.inflate(R.layout.a_remind_detail_list_grid, null);
		viewHolder.detailName = (TextView) view.findViewById(R.id.detail_name);
		viewHolder.detailGridLayout = (GridLayout) view.findViewById(R.id.detail_gridlayout);
		viewHolder.unConfirmIcon = (ImageView) view.findViewById(R.id.unConfirm_icon);
		viewHolder.confirmIcon = (ImageView) view.findViewById(R.id.confirm_icon);
		viewHolder.workTitle = (RelativeLayout) view.findViewById(R.id.work_title);
		viewHolder.workFoot = (RelativeLayout) view.findViewById(R.id.work_foot);
		view.setTag(viewHolder);
		viewHolder.detailGridLayout.setColumnCount(5);
		String titleType = MapUtil.getString(contactMap, "type");
		// "members" holds a JSON array string, and fastjson parses it into a list of maps. A null
		// parse result becomes an empty list, so the count reads "0".
		List<Map<String, String>> gridLayoutData = (List<Map<String, String>>) JSON.parse(MapUtil.getString(contactMap,
				"members"));
		if (gridLayoutData == null) {
			gridLayoutData = ObjectFactory.newArrayList();
		}
		String mcount = String.valueOf(gridLayoutData.size());
		viewHolder.detailName.setText(detailTitle(contactMap, mcount));

		// Only the unconfirmed and confirmed groups set the two status icons; other types keep the
		// visibility from the layout.
		if ("unconfirmedMembers".equals(titleType)) {
			viewHolder.unConfirmIcon.setVisibility(View.VISIBLE);
			viewHolder.confirmIcon.setVisibility(View.GONE);
		} else if ("confirmedMembers".equals(titleType)) {
			viewHolder.unConfirmIcon.setVisibility(View.GONE);
			viewHolder.confirmIcon.setVisibility(View.VISIBLE);
		}
		// The grid adapter supplies one view per member; each view is built with no convertView
		// and added to the grid in order.
		RemindDetailGridLayoutAdapter gridLayoutAdapter = new RemindDetailGridLayoutAdapter(this, mcontext,
				gridLayoutData);
		int count = gridLayoutAdapter.getCount();
		viewHolder.detailGridLayout.removeAllViews();
		// An empty group hides its title bar and footer, and the row is returned with an empty
		// grid.
		if (count == 0) {
			viewHolder.workTitle.setVisibility(View.GONE);
			viewHolder.workFoot.setVisibility(View.GONE);
		}
		for (int i = 0; i < count; i++) {
			View avastarItemView = gridLayoutAdapter.getView(i, null, viewHolder.detailGridLayout);
			viewHolder.detailGridLayout.addView(avastarItemView);
		}

		return view;
	}

}
