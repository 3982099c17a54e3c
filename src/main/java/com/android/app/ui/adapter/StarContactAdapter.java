/*
 * Lists starred contacts for contact selection, one row per string map. getView inflates a row or
 * reuses a recycled one, with its views cached in a ViewHolder tag. It binds "name" and "mobile",
 * sets the avatar from "avatar" through AvastarManager, and then branches on the numeric "type".
 * Type 1 swaps in the department icon and opens ContactStructureActivity on click; type 0 sets the
 * person avatar and opens ContactDetailActivity with "enterdetail" set to "0". setContactData
 * replaces the list and refreshes the view.
 */
package com.android.app.ui.adapter;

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
 * 联系人选择—星标联系人
 */
public class StarContactAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Held by reference, and getView writes "icon" and "enterdetail" into these maps, so the
	 * caller sees those keys.
	 */
	private List<Map<String, String>> starContactList;
	private AvastarManager avastarManager;

	public StarContactAdapter(Context context,List<Map<String, String>> starContactList){
		this.mContext = context;
		this.starContactList=starContactList;
		mInflater = LayoutInflater.from(mContext);
		avastarManager = new AvastarManager();
	}
	public void setContactData(List<Map<String, String>> starContactList){
		this.starContactList = starContactList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return starContactList == null ? 0:starContactList.size();
	}
	@Override
	public Object getItem(int arg0) {
		// A null list yields null.
		return starContactList == null ? null:starContactList.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// With no recycled row, inflate and look up the children once; a recycled row brings its
		// ViewHolder back through the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.l_star_contact_item, null);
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

		// Final so the click listeners can capture it; they read the map when clicked, not when
		// bound.
		final Map<String, String> contactMap = starContactList.get(position);
		Log.i("ContactAdapter", "before contactMap = " + contactMap);
		String userName = MapUtil.getString(contactMap, "name");
		viewHolder.contactName.setText(userName);
		String tel = MapUtil.getString(contactMap, "mobile");
		viewHolder.contactTel.setText(tel);
		// The avatar is set on every row before the type check, so a row whose type is neither 0
		// nor 1 still shows it, but keeps whatever click listener its recycled view had.
		contactMap.put("icon", MapUtil.getString(contactMap, "avatar"));
		avastarManager.setAtPersonAvastar(viewHolder.headImage, contactMap);
		int type = MapUtil.getInt(contactMap, "type");
		if (1 == type) {
			// Replaces the avatar set above with the department icon.
			viewHolder.headImage.setImageResource(R.drawable.head_department);
			// Set on every bind because a recycled row may now show a different contact.
			viewHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,ContactStructureActivity.class);
					IntentUtil.setData(intent, contactMap);
					mContext.startActivity(intent);
				}
			});
		} else if (type == 0) {
			contactMap.put("icon", MapUtil.getString(contactMap, "avatar"));
			avastarManager.setAtPersonAvastar(viewHolder.headImage, contactMap);
			viewHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ContactDetailActivity.class);
					// Writes the flag into the shared map at click time, just before the map is
					// attached to the intent.
					contactMap.put("enterdetail", "0");
					Log.i("aaa", "setIntent contactMap = " + String.valueOf(contactMap));
					IntentUtil.setData(intent, contactMap);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row for reuse on later binds.
	 */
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
