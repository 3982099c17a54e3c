/*
 * Binds workbench entry maps to item views, each showing a name, an icon and a "new" badge. The
 * icon is loaded asynchronously from the map's icon value through MyManager's image loader when
 * that value is non-empty and the loader exists. The badge shows only when the message flag is
 * true.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ui.view.RoundRectImageView;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 工作台模块适配器
 */
public class WorkbenchAdapter extends BaseAdapter {
	// 工作台条目列表
	private List<Map<String, String>> WorkDeskList;
	private LayoutInflater inflater;

	public WorkbenchAdapter(Context context,
			List<Map<String, String>> WorkDeskList) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.WorkDeskList = WorkDeskList;
	}

	@Override
	public int getCount() {
		// A null list gives zero items, but getItem and getView index the list without a null
		// check.
		return WorkDeskList == null ? 0 : WorkDeskList.size();
	}

	@Override
	public Object getItem(int position) {
		return WorkDeskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.a_work_desk_item, null);
			viewHolder.image = (RoundRectImageView) view
					.findViewById(R.id.image);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.serviceUnreadCount = (TextView) view
					.findViewById(R.id.service_unread_count);
			viewHolder.isNew = (ImageView) view.findViewById(R.id.isnew);
			// The holder travels with the view as its tag, so a recycled view skips the lookups.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		Map<String, String> item = WorkDeskList.get(position);
		viewHolder.name.setText(MapUtil.getString(item, "name"));
		String icon = MapUtil.getString(item, "icon");
		// An empty icon value skips loading, and nothing sets this cell's image in that case.
		if (!"".equals(icon)) {
			// If the shared loader is not available, the icon is simply not loaded.
			if (MyManager.getAsyncImageManager() != null) {
				MyManager.getAsyncImageManager().loadImage(icon,
						viewHolder.image);
			}
		}
		boolean isUnRead = MapUtil.getBoolean(item, "message");
		// The badge is set in both branches so that a recycled view does not keep the previous
		// item's badge.
		if (isUnRead) {
			viewHolder.isNew.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isNew.setVisibility(View.GONE);
		}
		return view;
	}

	static class ViewHolder {
		TextView serviceUnreadCount;
		RoundRectImageView image;
		TextView name;
		ImageView isNew;
	}

}
