/*
 * Supplies a ListView with one row per contact map, whose string keys include "name", "mobile",
 * "type" and "avatar". getView inflates a row or reuses a recycled one, with its child views kept
 * in a ViewHolder stored as the row's tag. It then binds the name and picks the icon and click
 * target by the numeric "type": 1 shows the department icon and opens ContactStructureActivity,
 * and 0 loads a person avatar through AvastarManager and opens ContactDetailActivity.
 * setContactData swaps the list and refreshes the attached view.
 */
package com.android.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.ContactStructureActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 *  通讯录适配器
 */
@SuppressLint({"ResourceAsColor", "DefaultLocale", "UseSparseArrays"})
public class ContactAdapter extends BaseAdapter {

	// Built once from the context in the constructor and reused for every inflated row.
	private LayoutInflater mInflater;
	private Context mContext;
	// Held by reference, and getView writes "icon" and "enterdetail" into these maps, so the
	// caller's maps change too.
	private List<Map<String, String>> contactsList;
	// One instance loads avatars for all rows.
	private AvastarManager avastarManager;

	public ContactAdapter(Context _context,List<Map<String, String>> ContactList){
		this.mContext = _context;
		this.contactsList=ContactList;
		mInflater = LayoutInflater.from(mContext);
		avastarManager = new AvastarManager();
	}
	// Replaces the list and calls notifyDataSetChanged so the list view asks getCount again and
	// redraws the visible rows.
	public void setContactData(List<Map<String, String>> ContactList){
		contactsList = ContactList;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return contactsList != null ? contactsList.size() : 0;
	}
	@Override
	public Object getItem(int arg0) {
		return contactsList != null ? contactsList.get(arg0) : null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// With no recycled row, inflate a new one and look up its children once; a recycled row
		// already carries its ViewHolder in the tag, so findViewById is not repeated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_at_contact, null);
			viewHolder.contactLayout = (RelativeLayout) convertView.findViewById(R.id.contact_layout);
			viewHolder.headImage = (ImageView)convertView.findViewById(R.id.contact_avastar);
			viewHolder.contactName = (TextView)convertView.findViewById(R.id.account_name);
			viewHolder.contactTel = (TextView)convertView.findViewById(R.id.account_tel);
			viewHolder.contactDivide = convertView.findViewById(R.id.contact_divide);
			viewHolder.contactBottomDivide = convertView.findViewById(R.id.contact_bottom_divide);
			viewHolder.noAuthorBtn = (Button)convertView.findViewById(R.id.not_author);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners below can capture it; each listener reads this map when
		// clicked, not when bound.
		final Map<String, String> contactMap = contactsList.get(position);
		Log.i("ContactAdapter", "before contactMap = " + contactMap);
		String userName = MapUtil.getString(contactMap, "name");
		viewHolder.contactName.setText(userName);
		String tel = MapUtil.getString(contactMap, "mobile");
		// Example: a map with "type" "1" gets the department icon, and "0" gets a personal avatar.
		// For any other value neither branch runs, so a reused row keeps the icon and listener set
		// for its earlier item.
		int type = MapUtil.getInt(contactMap, "type");
		if (1 == type) {
			viewHolder.headImage.setImageResource(R.drawable.head_department);
			// The listener is set on every bind because the row may now show a different contact;
			// it replaces the previous listener.
			viewHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,ContactStructureActivity.class);
					IntentUtil.setData(intent, contactMap);
					mContext.startActivity(intent);
				}
			});
		} else if (type == 0) {
			// Copies "avatar" into "icon" so the map passed to setAtPersonAvastar carries the
			// value under both keys.
			contactMap.put("icon", MapUtil.getString(contactMap, "avatar"));
			avastarManager.setAtPersonAvastar(viewHolder.headImage, contactMap);
			viewHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,ContactDetailActivity.class);
					// Writes the flag into the shared contact map at click time, so it stays in
					// the map after the activity starts.
					contactMap.put("enterdetail", "0");
					Log.i("aaa", "setIntent contactMap = " + String.valueOf(contactMap));
					IntentUtil.setData(intent, contactMap);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	// Holds the child views found once per inflated row and reused on every later bind.
	static class ViewHolder
	{
		RelativeLayout contactLayout;
		ImageView headImage;
		TextView contactName;
		TextView contactTel;
		View contactDivide; // header分割线
		View contactBottomDivide; // header底部分割线
		Button noAuthorBtn;
	}


}
