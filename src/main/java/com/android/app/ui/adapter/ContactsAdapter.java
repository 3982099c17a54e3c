/*
 * Shows a flat list of contacts, each row with a name and an avatar, and no grouping. getView
 * caches each row's views in a holder and binds the current map on every call. It swaps the
 * divider styles so that only the last row shows the bottom divider.
 */
package com.android.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

@SuppressLint({"ResourceAsColor", "DefaultLocale", "UseSparseArrays"})
public class ContactsAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> groupContactsList;
	private LayoutInflater mInflater;
	private AvastarManager avastarManager;

	/**
	 * 初始化适配器
	 */
	public ContactsAdapter(Context _context, List<Map<String, String>> ContactList) {
		this.context = _context;
		this.groupContactsList = ContactList;
		mInflater = LayoutInflater.from(context);
		avastarManager = new AvastarManager();
	}

	public void setContactData(List<Map<String, String>> ContactList) {
		this.groupContactsList = ContactList;
	}

	@Override
	public int getCount() {
		return groupContactsList != null ? groupContactsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groupContactsList != null ? groupContactsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the view is not attached here and the ListView adds it
			// itself.
			convertView = mInflater.inflate(R.layout.a_at_contact, null);
			viewHolder.headImage = (ImageView) convertView
					.findViewById(R.id.contact_avastar);
			viewHolder.contactName = (TextView) convertView
					.findViewById(R.id.account_name);
			viewHolder.contactTel = (TextView) convertView
					.findViewById(R.id.account_tel);
			viewHolder.contactDivide = convertView
					.findViewById(R.id.contact_divide);
			viewHolder.contactBottomDivide = convertView
					.findViewById(R.id.contact_bottom_divide);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The row map is the caller's own object, and this method may add a key to it.
		Map<String, String> contactMap = groupContactsList.get(position);

		String userName = MapUtil.getString(contactMap, "name");
		viewHolder.contactName.setText(userName);
		MapUtil.getString(contactMap, "mobile");
		
		// Logs the whole row map on every bind.
		MyLog.d("WWW==contactMap" + contactMap);
		// Copies "avatar" into "icon" when "icon" is absent, so the avatar loader can read "icon".
		// Because the map itself is changed, the copy persists and later binds skip this step.
		if (!contactMap.containsKey("icon")) {
			contactMap.put("icon", MapUtil.getString(contactMap, "avatar"));
		}
		avastarManager.setAtPersonAvastar(viewHolder.headImage, contactMap);

		// Both dividers are set on every bind because a recycled row may have been the last one
		// before. For a list of 3, only position 2 takes the bottom divider.
		if (position == groupContactsList.size() - 1) {
			viewHolder.contactDivide.setVisibility(View.GONE);
			viewHolder.contactBottomDivide.setVisibility(View.VISIBLE);
		} else {
			viewHolder.contactDivide.setVisibility(View.VISIBLE);
			viewHolder.contactBottomDivide.setVisibility(View.GONE);
		}

		return convertView;
	}

	// Row views found once per inflated view and reused through its tag.
	static class ViewHolder {
		ImageView headImage;
		TextView contactName;
		TextView contactTel;		
		View contactDivide;
		View contactBottomDivide;
	}
}
