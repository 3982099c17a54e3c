/*
 * Shows a list of organizations, each row built from a map of strings: a full name, an icon loaded
 * by the asynchronous image manager, and an unread marker. getView inflates a row once and keeps
 * its child views in a ViewHolder tag, so a recycled row is only rebound. Which dividers show
 * depends on whether the row is first, last or in between, so each bind sets all three.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.db.GlobalDB;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class CorporationAdapter extends
		BaseAdapter{

	/**
	 * Each map is one row, read for the keys "fullName", "icon" and "unread". It may be null,
	 * which getCount treats as an empty list.
	 */
	private List<Map<String, String>> corporationListData;
	private LayoutInflater mInflater;
	private GlobalDB myGlobalDB;
	private Context mContext;
	
	public CorporationAdapter(Context context, List<Map<String, String>> listItems) {
		this.mContext = context;
		this.corporationListData = listItems;
		myGlobalDB = GlobalDB.getInstance(mContext);
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return this.corporationListData == null ? 0 : this.corporationListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Needs a non-null list and a position below getCount.
		return this.corporationListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they name different rows once the list is replaced.
		return position;
	}
	
	/**
	 * Replaces the rows by reference; the list view redraws only after notifyDataSetChanged is
	 * called.
	 */
	public void setFileHasDownListData(List<Map<String, String>> listItems) {
		this.corporationListData = listItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder ;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_corporation, null);
			viewHolder.corporationIcon = (ImageView) convertView
					.findViewById(R.id.corporation_icon);
			viewHolder.corporationName = (TextView) convertView
					.findViewById(R.id.corporation_name);
			viewHolder.corpsUnread = (ImageView) convertView
					.findViewById(R.id.corps_unread_count);
			viewHolder.corpTopDivide = (View) convertView
					.findViewById(R.id.corporation_top_divide);
			viewHolder.corpDivide = (View) convertView
					.findViewById(R.id.corporation_divide);
			viewHolder.corpBottomDivide = (View) convertView
					.findViewById(R.id.corporation_bottom_divide);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> corporationData = corporationListData.get(position);

		String mCorporationName = MapUtil.getString(corporationData, "fullName");
		viewHolder.corporationName.setText(mCorporationName);
		String iconUrl = MapUtil.getString(corporationData, "icon");
		MyManager.getAsyncImageManager().loadImage(iconUrl, viewHolder.corporationIcon);
		
		int corpsUnread = MapUtil.getInt(corporationData, "unread");

		// INVISIBLE rather than GONE keeps the marker's space in the row layout.
		if (corpsUnread > 0) {
			viewHolder.corpsUnread.setVisibility(View.VISIBLE);
		} else {
			viewHolder.corpsUnread.setVisibility(View.INVISIBLE);
		}
		// In a one-row list position 0 is also the last row; the inner check sends it to the
		// first-row case, so it gets the top and middle dividers and no bottom one. Rows in
		// between show only the middle divider.
		if (position == (corporationListData.size()-1) || position == 0) {
			if(position == 0) {
				viewHolder.corpDivide.setVisibility(View.VISIBLE);
				viewHolder.corpTopDivide.setVisibility(View.VISIBLE);
				viewHolder.corpBottomDivide.setVisibility(View.GONE);
			}else {
				viewHolder.corpDivide.setVisibility(View.GONE);
				viewHolder.corpTopDivide.setVisibility(View.GONE);
				viewHolder.corpBottomDivide.setVisibility(View.VISIBLE);
			}
			
		} else {
			viewHolder.corpDivide.setVisibility(View.VISIBLE);
			viewHolder.corpBottomDivide.setVisibility(View.GONE);
			viewHolder.corpTopDivide.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is inflated.
	 */
	static class ViewHolder {
		ImageView corporationIcon;
		TextView corporationName;
		ImageView corpsUnread;
		View corpTopDivide;
		View corpDivide;
		View corpBottomDivide;
	}

}
