/*
 * Lists groups as rows in the contact list layout, each row showing a fixed department icon and
 * the group's "name" entry. The section header is always hidden. The bottom divider appears only
 * on the last row, and the inner divider on every other row. setContactData replaces the list, but
 * redrawing is left to the caller.
 */
package com.android.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

@SuppressLint("CutPasteId") public class ContactGroupAdapter extends BaseAdapter
{

	private List<Map<String,String>> groupList;
	private LayoutInflater mInflater;

	public ContactGroupAdapter(Context context, List<Map<String,String>> list)
	{
		groupList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return groupList == null ? 0 : groupList.size();

	}

	@Override
	public Object getItem(int position)
	{
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Only replaces the list; the caller must call notifyDataSetChanged for the rows to update.
	 */
	public void setContactData(List<Map<String,String>> list){
		groupList = list;
	}

	static class ViewHolder
	{
		public ImageView groupAvastar;
		public TextView groupName;
		public LinearLayout header; 
		public View contactDivide;
		public View contactDivideBottom;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// Child views are looked up once per inflated row and kept in a ViewHolder stored as
			// the tag.
			convertView = mInflater.inflate(R.layout.a_contacts_sort, null);
			holder.groupAvastar = (ImageView) convertView.findViewById(R.id.contact_avastar);
			holder.groupName = (TextView) convertView.findViewById(R.id.account_name);
			holder.header = (LinearLayout)convertView.findViewById(R.id.section);
			holder.contactDivide = (View)convertView.findViewById(R.id.contact_divide);
			holder.contactDivideBottom = (View)convertView.findViewById(R.id.contact_divide_bottom);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both dividers are set on every call because recycled rows keep earlier visibility. With
		// three groups, only position 2 gets the bottom divider.
		if(position==groupList.size()-1){
			holder.contactDivideBottom.setVisibility(View.VISIBLE);
			holder.contactDivide.setVisibility(View.GONE);
		}else{
			holder.contactDivideBottom.setVisibility(View.GONE);
			holder.contactDivide.setVisibility(View.VISIBLE);
		}

		// Always hidden for group rows, which do not use the layout's section header.
		holder.header.setVisibility(View.GONE);
		Map<String,String> groupItem = groupList.get(position);
		holder.groupAvastar.setImageResource(R.drawable.head_department);
		holder.groupName.setText(MapUtil.getString(groupItem,"name"));

		return convertView;
	}
}
