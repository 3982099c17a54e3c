/*
 * Drives a two-level list whose group titles come from generalsTypes: group 0 lists departments
 * from listGroup, group 1 lists contacts from listContacts, and any other group has no children.
 * getChildView routes to getDepartView or getContactsView; both inflate the same row layout and
 * holder, so a row recycled from one kind can be rebound as the other, and each sets every view it
 * uses. Tapping a department opens GroupDetailActivity with its map; tapping a contact tags its
 * map with "enterdetail" set to "contact" and opens ContactDetailActivity.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class DepartmentTypeAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private AvastarManager avastarManager;
	/**
	 * Department maps for group 0, read for "name", "children_count" and "user_count".
	 */
	private List<Map<String, String>> listGroup;
	/**
	 * Contact maps for group 1, passed to the avatar manager and read for "name".
	 */
	private List<Map<String, String>> listContacts;
	/**
	 * Group titles; its length sets the group count, so the contact group appears only when it has
	 * at least two entries.
	 */
	private String[] generalsTypes;

	public DepartmentTypeAdapter(Context mContext, String[] generalsTypes,
			List<Map<String, String>> listgroup,
			List<Map<String, String>> listcontacts) {

		this.mContext = mContext;
		this.generalsTypes = generalsTypes;
		this.listGroup = listgroup;
		this.listContacts = listcontacts;
		mInflater = LayoutInflater.from(mContext);
		
		avastarManager = new AvastarManager();
	
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Groups past 1 return the boxed Integer 0 rather than a map.
		return groupPosition == 0 ? listGroup.get(childPosition) : groupPosition == 1 ? listContacts.get(childPosition) : 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Every group other than 0 goes to the contact view, but getChildrenCount gives 0 for
		// groups past 1, so only group 1 reaches it.
		return groupPosition == 0 ? getDepartView(childPosition, convertView)
				: getContactsView(childPosition, convertView);
	}

	public int getChildrenCount(int groupPosition) {
		if(groupPosition == 0){
			return listGroup == null ? 0 : listGroup.size();
		}else if(groupPosition == 1){
			return listContacts == null ? 0 : listContacts.size();
		}else{
			return 0;
		}
	}

	public Object getGroup(int groupPosition) {
		return generalsTypes[groupPosition];
	}

	public int getGroupCount() {
		return generalsTypes == null ? 0 : generalsTypes.length;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupViewHolder groupViewHolder;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.a_group_child, null);
			groupViewHolder.groupName = (TextView) convertView
					.findViewById(R.id.showchildname);
			groupViewHolder.layoutChildname = (RelativeLayout) convertView
					.findViewById(R.id.layout_childname);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		int childrenCount = getChildrenCount(groupPosition);
		// A group with no children hides the title part of its header, so an empty contact list
		// leaves group 1 without a visible title.
		if(childrenCount == 0){
			groupViewHolder.layoutChildname.setVisibility(View.GONE);
		}else{
			groupViewHolder.layoutChildname.setVisibility(View.VISIBLE);
		}

		groupViewHolder.groupName.setText(generalsTypes[groupPosition]);

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 显示部门信息
	 */
	private View getDepartView(final int childPosition, View convertView) {
		final DepartViewHolder departViewHolder;
		if (convertView == null) {
			departViewHolder = new DepartViewHolder();
			convertView = mInflater.inflate(R.layout.a_group_details, null);
			departViewHolder.groupDetailLayout = (RelativeLayout)convertView.findViewById(R.id.rl_groupdetails);
			departViewHolder.avastar = (ImageView) convertView
					.findViewById(R.id.avastar);
			departViewHolder.childUserName = (TextView) convertView
					.findViewById(R.id.child_user_name);
			departViewHolder.childDetail = (TextView) convertView
					.findViewById(R.id.child_detail);
			departViewHolder.departDivide = (View) convertView
					.findViewById(R.id.child_group_divide);
			departViewHolder.departBelowDivide = (View) convertView
					.findViewById(R.id.child_group_belowdivide);
			convertView.setTag(departViewHolder);
		} else {
			departViewHolder = (DepartViewHolder) convertView.getTag();
		}
		
		// The first child hides the divider above it. Departments never show the bottom divider,
		// which must be reset because the row may be recycled from the last contact.
		if(childPosition == 0){
			departViewHolder.departDivide.setVisibility(View.INVISIBLE);
		}else{
			departViewHolder.departDivide.setVisibility(View.VISIBLE);
		}
		departViewHolder.departBelowDivide.setVisibility(View.INVISIBLE);

		final Map<String, String> childGroupMap = listGroup.get(childPosition);
		
		// A fixed department image replaces any contact avatar left on a recycled row.
		departViewHolder.avastar.setImageResource(R.drawable.head_department);
		String groupName = MapUtil.getString(childGroupMap, "name");
		departViewHolder.childUserName.setText(groupName);

		int teamPartCount = MapUtil.getInt(childGroupMap, "children_count");
		int mCount = MapUtil.getInt(childGroupMap, "user_count");
		// Departments without sub-departments show only the member count; others show both, so
		// children_count 3 and user_count 20 format R.string.part_count with 3 and 20.
		if (teamPartCount == 0) {
			String teamCount = mContext.getResources().getString(
					R.string.team_count, mCount);
			departViewHolder.childDetail.setText(teamCount);
		} else {
			String teamInfo = mContext.getResources().getString(
					R.string.part_count, teamPartCount, mCount);
			departViewHolder.childDetail.setText(teamInfo);
		}
		// Set visible on every bind because the contact view hides this text on rows it binds.
		departViewHolder.childDetail.setVisibility(View.VISIBLE);
		departViewHolder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map is looked up at tap time by the captured position, so it reflects
				// listGroup as it is then.
				IntentUtil.startActivity(mContext,GroupDetailActivity.class,listGroup.get(childPosition),true);
			}
		});
		return convertView;
	}

	/**
	 * 显示部门下的联系人
	 */
	private View getContactsView(final int childPosition, View convertView) {
		DepartViewHolder contactViewHolder;
		if (convertView == null) {
			contactViewHolder = new DepartViewHolder();
			convertView = mInflater.inflate(R.layout.a_group_details, null);
			contactViewHolder.groupDetailLayout = (RelativeLayout)convertView.findViewById(R.id.rl_groupdetails);
			contactViewHolder.avastar = (ImageView) convertView
					.findViewById(R.id.avastar);
			contactViewHolder.childUserName = (TextView) convertView
					.findViewById(R.id.child_user_name);
			contactViewHolder.childDetail = (TextView) convertView
					.findViewById(R.id.child_detail);
			contactViewHolder.departDivide = (View) convertView
					.findViewById(R.id.child_group_divide);
			contactViewHolder.departBelowDivide = (View) convertView
					.findViewById(R.id.child_group_belowdivide);
			convertView.setTag(contactViewHolder);
		} else {
			contactViewHolder = (DepartViewHolder) convertView.getTag();
		}

		// Only the last contact shows the bottom divider, closing off the list.
		if(childPosition == listContacts.size() - 1){
			contactViewHolder.departBelowDivide.setVisibility(View.VISIBLE);
		}else{
			contactViewHolder.departBelowDivide.setVisibility(View.INVISIBLE);
		}
		
		if(childPosition == 0){
			contactViewHolder.departDivide.setVisibility(View.INVISIBLE);
		}else{
			contactViewHolder.departDivide.setVisibility(View.VISIBLE);
		}
	
		// Clears the image a recycled row still holds before the avatar manager sets this
		// contact's.
		contactViewHolder.avastar.setImageResource(android.R.color.transparent);
		final Map<String, String> childContactMap = listContacts.get(childPosition);
		avastarManager.setPersonAvastar(contactViewHolder.avastar, childContactMap);
		
		String userName = MapUtil.getString(childContactMap, "name");
		contactViewHolder.childUserName.setText(userName);

		// Contacts have no detail line.
		contactViewHolder.childDetail.setVisibility(View.GONE);
		contactViewHolder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, String> paraseMap = listContacts.get(childPosition);
				// Writes into the map stored in listContacts, so the key stays on that entry after
				// the activity starts.
				paraseMap.put("enterdetail", "contact");
				IntentUtil.startActivity(mContext,ContactDetailActivity.class,paraseMap);
			}
		});
		return convertView;
	}

	/**
	 * Holder for group title rows.
	 */
	static class GroupViewHolder {
		TextView groupName;
		RelativeLayout layoutChildname;
	}
	
	/**
	 * Shared by department and contact rows, as both use the a_group_details layout.
	 */
	static class DepartViewHolder{
		ImageView avastar;
		TextView childUserName;
		TextView childDetail;
		View departDivide;
		View departBelowDivide;
		RelativeLayout groupDetailLayout;
	}
}
