/*
 * Lists the workbench as rows of groups, each row a map. An empty map renders a header layout; any
 * other map renders its groupName and a four-column GridLayout. The grid is filled with tile views
 * from a fresh GridLayoutAdapter over the map's "businesses" list. Each tile adapter gets this
 * adapter, so an add or delete on a tile calls notifyDataSetChanged here, and every row and its
 * tiles are rebuilt. Every getView inflates a new view rather than reusing convertView.
 */
package com.android.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

// 九宫格适配器
public class ListGridLayoutAdapter extends BaseAdapter {
	
	static class TitleViewHolder {
		public ViewPager viewPaper;
	}
	
	static class ViewHolder {
		public TextView groupName;
		public GridLayout workGridLayout;
		public RelativeLayout workTitle;
		public RelativeLayout workFoot;
	}
	
	private List<Map<String, Object>> mListData;
	private LayoutInflater inflater;
	private Context mContext;

	public ListGridLayoutAdapter(Context context, List<Map<String, Object>> mListData) {
		mContext = context;
		this.mListData = mListData;
		inflater = LayoutInflater.from(mContext);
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
	/**
	 * Replaces the list and redraws at once, unlike the tile adapters, which need the caller to
	 * notify.
	 */
	public void setListGridData(List<Map<String, Object>> mListData) {
		this.mListData = mListData;
		notifyDataSetChanged();
	}
	

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		Map<String, Object> contactMap = mListData.get(position);
		// An empty map marks the header row and gets its own layout with no group data.
		if(contactMap.isEmpty()){
			new TitleViewHolder();
			convertView = inflater.inflate(R.layout.a_work_list_grid_first, null);
		}else{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a_work_list_grid, null);
			viewHolder.groupName = (TextView)convertView.findViewById(R.id.group_name);
			viewHolder.workGridLayout = (GridLayout) convertView.findViewById(R.id.work_gridlayout);
			viewHolder.workTitle = (RelativeLayout) convertView.findViewById(R.id.work_title);
			viewHolder.workFoot = (RelativeLayout) convertView.findViewById(R.id.work_foot);
			convertView.setTag(viewHolder);
			// Tiles wrap every four: six businesses give a row of four and a row of two.
			viewHolder.workGridLayout.setColumnCount(4);
			viewHolder.groupName.setText(MapUtil.getString(contactMap, "groupName"));
			List<Map<String, String>> gridLayoutData = MapUtil.getList(contactMap, "businesses");
			// Passing this lets a tile's add or delete refresh the whole list, which recreates
			// this tile adapter from the group map.
			GridLayoutAdapter gridLayoutAdapter = new GridLayoutAdapter(this,mContext, gridLayoutData);
			int count = gridLayoutAdapter.getCount();
			// Clears the grid before adding, so tiles are never added twice to the same
			// GridLayout.
			viewHolder.workGridLayout.removeAllViews();
			// A group with no businesses hides its title and footer, leaving an empty grid.
			if(count == 0){
				viewHolder.workTitle.setVisibility(View.GONE);
				viewHolder.workFoot.setVisibility(View.GONE);
			}
			for (int i = 0; i < count; i++) {
				viewHolder.workGridLayout.addView(gridLayoutAdapter.getView(i,null, viewHolder.workGridLayout));//不传入convertView否则会出现布局混乱
			}
		}

		return convertView;
	}
}
