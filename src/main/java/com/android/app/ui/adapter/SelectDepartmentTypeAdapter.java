/*
 * Drives an expandable list whose group titles come from generalsTypes. Group 0 holds department
 * maps from listGroup, group 1 holds contact maps from listContacts, and any other group has no
 * children. A department row shows its counts and a three-state checkbox; its contacts are loaded
 * from ContactsDB and compared with CreateGroupChatActivity.selectContactList. Tapping that
 * checkbox adds or removes the whole department through SelectGroupDetailActivity and redraws the
 * list. A contact row toggles one contact on a row tap, except for contacts in
 * cannotSelectContactList. Both row kinds inflate the same layout into DepartViewHolder, so a
 * recycled view of either kind can be reused for the other.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.SelectGroupDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class SelectDepartmentTypeAdapter extends BaseExpandableListAdapter {

	private Context mContext;// 当前对象上下文
	/**
	 * The group titles; their count is the group count and their order fixes which group shows
	 * departments and which shows contacts.
	 */
	private String[] generalsTypes;
	/**
	 * Department maps shown as the children of group 0.
	 */
	private List<Map<String, String>> listGroup;
	/**
	 * Contact maps shown as the children of group 1.
	 */
	private List<Map<String, String>> listContacts;

	private LayoutInflater mInflater;
	/**
	 * Loads each contact's avatar into the image view of a contact row.
	 */
	private AvastarManager avastarManager;

	public SelectDepartmentTypeAdapter(Context mContext,
			String[] generalsTypes, List<Map<String, String>> listgroup,
			List<Map<String, String>> listcontacts) {
		this.mContext = mContext;
		this.generalsTypes = generalsTypes;
		this.listGroup = listgroup;
		this.listContacts = listcontacts;

		mInflater = LayoutInflater.from(mContext);
		avastarManager = new AvastarManager();

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Mirrors getChildrenCount: group 0 maps to departments and group 1 to contacts. Any other
		// group reports no children.
		if (groupPosition == 0) {
			return listGroup.get(childPosition);
		} else if (groupPosition == 1) {
			return listContacts.get(childPosition);
		}

		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 设置大的布局
	 * 
	 * @param groupPosition
	 *            代表的是组的下标位置，从0开始算
	 * @param childPosition
	 *            这个是每个组中子布局的下标
	 * @param isLastChild
	 *            是否为组中最后一个子Item
	 * @param convertView
	 * @param parent
	 * @return
	 */

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Every group except 0 is rendered with contact rows. This is consistent with the counts
		// only because groups past 1 have no children.
		View v = null;
		if (groupPosition == 0) {
			v = getDepartView(childPosition, convertView);
		} else {
			v = getContactsView(childPosition, convertView);
		}

		return v;
	}

	/**
	 * 获取组中子Item的个数
	 * 
	 * @param groupPosition
	 * @return 每组应显示的数据条数
	 */

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list, or a group position other than 0 or 1, gives 0 children.
		int count = 0;
		if (groupPosition == 0) {
			if (listGroup != null) {
				count = listGroup.size();
			}
		} else if (groupPosition == 1) {
			if (listContacts != null) {
				count = listContacts.size();
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// There is no bounds check, so groupPosition must be below generalsTypes.length.
		return generalsTypes[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return generalsTypes == null ? 0 : generalsTypes.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 外层Item
	 */

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mInflater
					.inflate(R.layout.a_select_group_child, null);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.showchildname);
			holder.layoutChildname = (RelativeLayout) convertView
					.findViewById(R.id.layout_childname);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		/**
		 * 根据不同分组的下属数据条数动态设置title内容和显示或隐藏下属数据条目的title的layout。
		 */
		if (getChildrenCount(groupPosition) == 0) {
			holder.layoutChildname.setVisibility(View.GONE);
		} else {
			holder.layoutChildname.setVisibility(View.VISIBLE);
		}
		holder.groupName.setText(generalsTypes[groupPosition]);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		/**
		 * 子Item可不可点击
		 */
		return true;
	}

	/**
	 * 返回的部门详情View
	 * 
	 * @param childPosition
	 * @param convertView
	 * @return
	 */
	private View getDepartView(final int childPosition, View convertView) {
		DepartViewHolder holder = null;
		if (convertView == null) {
			holder = new DepartViewHolder();
			convertView = mInflater.inflate(R.layout.a_select_group_details,
					null);
			holder.groupDetailLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_groupdetails);
			holder.avastar = (ImageView) convertView.findViewById(R.id.avastar);
			holder.childUserName = (TextView) convertView
					.findViewById(R.id.child_user_name);
			holder.childDetail = (TextView) convertView
					.findViewById(R.id.child_detail);
			holder.departDivide = (View) convertView
					.findViewById(R.id.child_group_divide);
			holder.departBelowDivide = (View) convertView
					.findViewById(R.id.child_group_belowdivide);
			holder.contactCheck = (CheckBox) convertView
					.findViewById(R.id.lvitem_cb);

			convertView.setTag(holder);
		} else {
			holder = (DepartViewHolder) convertView.getTag();
		}

		// Only the first department drops its top divider, and the bottom divider stays hidden for
		// all department rows.
		if (childPosition == 0) {
			holder.departDivide.setVisibility(View.INVISIBLE);
		} else {
			holder.departDivide.setVisibility(View.VISIBLE);
		}
		holder.departBelowDivide.setVisibility(View.INVISIBLE);

		final Map<String, String> childGroupMap = listGroup.get(childPosition);

		holder.avastar.setImageResource(R.drawable.head_department);
		String groupName = MapUtil.getString(childGroupMap, "name");
		holder.childUserName.setText(groupName);

		String deptId = MapUtil.getString(childGroupMap, "deptId");
		// The contacts are queried from the database on each bind, so the counts and check state
		// follow the current data.
		final List<Map<String, String>> contactList = getGroupContact(deptId);
		// children_count picks the text. At 0, team_count shows only the contact count; otherwise
		// part_count shows both, so 3 sub-departments with 12 contacts give part_count(3, 12).
		int teamPartCount = MapUtil.getInt(childGroupMap, "children_count");
		int mCount = contactList.size();
		if (teamPartCount == 0) {
			String teamCount = mContext.getResources().getString(
					R.string.team_count, mCount);
			holder.childDetail.setText(teamCount);
		} else {
			String teamInfo = mContext.getResources().getString(
					R.string.part_count, teamPartCount, mCount);
			holder.childDetail.setText(teamInfo);
		}
		holder.childDetail.setVisibility(View.VISIBLE);

		// The department is read from listGroup at click time, using the captured position.
		holder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.startActivity(mContext,
						SelectGroupDetailActivity.class,
						listGroup.get(childPosition), true);
			}
		});

		// 设置三种选择状态样式
		if (selectState(contactList).equals(
				CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue())) {
			// A full selection shows the add-selected background, a partial selection the half
			// background, and anything else the unselected background.
			holder.contactCheck
					.setBackgroundResource(R.drawable.checkbox_select_add);
		} else if (selectState(contactList).equals(
				CreateGroupChatActivity.DepartSelectState.HARF_SELECT.getValue())) {
			holder.contactCheck
					.setBackgroundResource(R.drawable.checkbox_half_select);
		} else {
			holder.contactCheck
					.setBackgroundResource(R.drawable.checkbox_unselected);
		}

		// Clicking clears a fully selected department and otherwise adds all of its contacts. The
		// context must be a SelectGroupDetailActivity, while the selection itself is read from
		// CreateGroupChatActivity's static list.
		holder.contactCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectState(contactList).equals(
						CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue())) {
					((SelectGroupDetailActivity) mContext)
							.selectRemoveAll(contactList);
				} else {
					((SelectGroupDetailActivity) mContext)
							.selectAddAll(contactList);
				}
				((SelectGroupDetailActivity) mContext).refreshContact();
				// The listener does not change the checkbox background itself, so the redraw makes
				// every row recompute its state, including this one and the contact rows below.
				SelectDepartmentTypeAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	private List<Map<String, String>> getGroupContact(String deptId) {
		List<Map<String, String>> selectContactList = ObjectFactory.newArrayList();

		// The static isFromWebView flag chooses which of the two database queries supplies the
		// department's contacts.
		if (CreateGroupChatActivity.isFromWebView) {
			selectContactList = ContactsDB.getInstance(mContext)
					.selectAllGroupContactById(deptId);
		} else {
			selectContactList = ContactsDB.getInstance(mContext)
					.selectAllGroupContactNotNullById(deptId);
		}

		return selectContactList;
	}

	/**
	 * 群组的三种状态：完全选中，没有选中，选中部分
	 */
	private String selectState(List<Map<String, String>> contactList) {
		// The same three-way rule as in the department list: empty means not selected, all
		// contained means complete, any one contained means half. Matches use Map.equals.
		if (contactList.isEmpty() || contactList.size() == 0) {
			return CreateGroupChatActivity.DepartSelectState.NOT_SELECT.getValue();
		} else {
			if (CreateGroupChatActivity.selectContactList
					.containsAll(contactList)) {
				return CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue();
			} else {
				for (Map<String, String> contactItem : contactList) {
					if (CreateGroupChatActivity.selectContactList
							.contains(contactItem)) {
						return CreateGroupChatActivity.DepartSelectState.HARF_SELECT.getValue();
					}
				}
				return CreateGroupChatActivity.DepartSelectState.NOT_SELECT.getValue();
			}
		}
	}

	/**
	 * 联系人View
	 * 
	 * @param childPosition
	 * @param convertView
	 * @return
	 */
	private View getContactsView(int childPosition, View convertView) {
		DepartViewHolder holder = null;
		if (convertView == null) {
			holder = new DepartViewHolder();
			convertView = mInflater.inflate(R.layout.a_select_group_details,
					null);
			holder.groupDetailLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_groupdetails);
			holder.avastar = (ImageView) convertView.findViewById(R.id.avastar);
			holder.childUserName = (TextView) convertView
					.findViewById(R.id.child_user_name);
			holder.childDetail = (TextView) convertView
					.findViewById(R.id.child_detail);
			holder.departDivide = (View) convertView
					.findViewById(R.id.child_group_divide);
			holder.departBelowDivide = (View) convertView
					.findViewById(R.id.child_group_belowdivide);
			holder.contactCheck = (CheckBox) convertView
					.findViewById(R.id.lvitem_cb);
			convertView.setTag(holder);
		} else {
			holder = (DepartViewHolder) convertView.getTag();
		}

		/**
		 * 设置divide
		 */
		if (childPosition != listContacts.size() - 1) {
			holder.departBelowDivide.setVisibility(View.INVISIBLE);
		} else {
			holder.departBelowDivide.setVisibility(View.VISIBLE);
		}

		if (childPosition == 0) {
			holder.departDivide.setVisibility(View.INVISIBLE);
		} else {
			holder.departDivide.setVisibility(View.VISIBLE);
		}

		// The image is cleared first so that a recycled row does not show the previous contact's
		// avatar before the new one is set.
		holder.avastar.setImageResource(android.R.color.transparent);
		final Map<String, String> childContactMap = listContacts
				.get(childPosition);

		avastarManager.setPersonAvastar(holder.avastar, childContactMap);
		String userName = MapUtil.getString(childContactMap, "name");
		holder.childUserName.setText(userName);
		holder.childDetail.setVisibility(View.GONE);
		
		// 单人checkbox
		holder.contactCheck.setVisibility(View.VISIBLE);
		// Removes any checkbox listener a recycled department row left behind, so in a contact row
		// only the row tap changes the selection.
		holder.contactCheck.setOnClickListener(null);
		holder.contactCheck.setChecked(CreateGroupChatActivity.selectContactList.contains(childContactMap));
		// The background is reset on every bind because a recycled department row may have set a
		// different one.
		holder.contactCheck.setBackgroundResource(R.drawable.contacts_add_sel);

		// 判断是否是不可选联系人
		final boolean cannotSelect = CreateGroupChatActivity.cannotSelectContactList.contains(childContactMap);
		final boolean isSelect = CreateGroupChatActivity.selectContactList.contains(childContactMap);
		

		if (cannotSelect) {
			holder.contactCheck.setBackgroundResource(R.drawable.checkbox_is_selected);
		} else {
			holder.contactCheck.setChecked(isSelect);
		}
		
		// This is the same checkbox as holder.contactCheck, held in a final local so the listener
		// can reach it.
		final CheckBox checkedTextView = (CheckBox)convertView.findViewById(R.id.lvitem_cb);
		
		// The tap toggles the checkbox first and then acts on its new state. An unchecked contact
		// becomes checked, so selectAdd runs; no redraw of the department rows is triggered here.
		holder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!cannotSelect) {
					checkedTextView.toggle();
					if (checkedTextView.isChecked()) {
						((SelectGroupDetailActivity) mContext).selectAdd(childContactMap);
					} else {
						((SelectGroupDetailActivity) mContext).selectRemove(childContactMap);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the title views of a group header.
	 */
	static class GroupViewHolder {
		TextView groupName;
		RelativeLayout layoutChildname;
	}

	/**
	 * Shared by department and contact rows, since both inflate the same layout.
	 */
	static class DepartViewHolder {
		RelativeLayout groupDetailLayout;
		ImageView avastar;
		TextView childUserName;
		TextView childDetail;
		View departDivide;
		View departBelowDivide;
		CheckBox contactCheck;
	}
}
