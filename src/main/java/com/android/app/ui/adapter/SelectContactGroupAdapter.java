/*
 * Binds a list of department maps to rows showing a department icon, the department name and a
 * three-state checkbox. The checkbox state comes from looking up the department's contacts by
 * deptId in the hosting activity's groupContactList and comparing them with the static
 * CreateGroupChatActivity.selectContactList. Tapping the checkbox adds or removes all of that
 * department's contacts through the activity and then refreshes its count. Tapping the row opens
 * SelectGroupDetailActivity with the department map. The context must be a
 * CreateGroupChatActivity, because both the lookup and the click handling cast it.
 */
package com.android.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.SelectGroupDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

@SuppressLint("CutPasteId")
public class SelectContactGroupAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> groupList;
	private LayoutInflater mInflater;

	public SelectContactGroupAdapter(Context activity,
			List<Map<String, String>> list) {
		mContext = activity;
		groupList = list;
		mInflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		// A null list counts as zero rows, but getItem and getView index the list without a null
		// check.
		return groupList == null ? 0 : groupList.size();
	}

	public Object getItem(int position) {
		return groupList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 联系人数据装载
	 * 
	 * @param list
	 */
	public void setContactData(List<Map<String, String>> list) {
		// Only the reference is swapped, so the caller must call notifyDataSetChanged for the list
		// to redraw with the new data.
		groupList = list;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The timestamps logged here and before returning bracket how long one row takes to bind.
		java.util.Date starttime = new java.util.Date(
				System.currentTimeMillis());
		MyLog.d("QQQ==position:" + position + "  " + starttime);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_create_chat, null);
			holder.groupLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_main_cons);
			holder.groupAvastar = (ImageView) convertView
					.findViewById(R.id.contact_avastar);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.account_name);
			holder.header = (LinearLayout) convertView
					.findViewById(R.id.section);
			holder.contactDivide = (View) convertView
					.findViewById(R.id.contact_divide);
			holder.contactDivideBottom = (View) convertView
					.findViewById(R.id.contact_divide_bottom);
			holder.contactCheck = (CheckBox) convertView
					.findViewById(R.id.lvitem_cb);
			// The holder is kept as the view's tag so that a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last row shows the bottom divider instead of the inner one; with 3 rows, position 2
		// gets the bottom divider. Both dividers are set in each branch because a recycled row may
		// carry the other state.
		if (position == groupList.size() - 1) {
			holder.contactDivideBottom.setVisibility(View.VISIBLE);
			holder.contactDivide.setVisibility(View.GONE);
		} else {
			holder.contactDivideBottom.setVisibility(View.GONE);
			holder.contactDivide.setVisibility(View.VISIBLE);
		}
		holder.contactCheck.setVisibility(View.VISIBLE);

		// The section header is hidden on every row of this list.
		holder.header.setVisibility(View.GONE);

		// 群组数据装载
		final Map<String, String> groupMap = groupList.get(position);
		
		holder.groupAvastar.setImageResource(R.drawable.head_department);
		holder.groupName.setText(MapUtil.getString(groupMap, "name"));

		String deptId = MapUtil.getString(groupMap, "deptId");
		// The contacts are looked up again and the state recomputed on every bind, so a redraw
		// reflects selection changes made elsewhere.
		final List<Map<String, String>> contactList = getGroupContact(deptId);
		String depart = selectState(contactList);
		
		// The complete and half states get their own backgrounds, and any other value, including
		// NOT_SELECT, shows as unselected.
		if (depart.equals(CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue())) {
			holder.contactCheck.setBackgroundResource(R.drawable.checkbox_select_add);
		} else if (depart.equals(CreateGroupChatActivity.DepartSelectState.HARF_SELECT.getValue())) {
			holder.contactCheck.setBackgroundResource(R.drawable.checkbox_half_select);
		} else {
			holder.contactCheck.setBackgroundResource(R.drawable.checkbox_unselected);
		}

		final View checkView = holder.contactCheck;
		holder.contactCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contactList.size() != 0) {
					// The state is recomputed at click time because the selection may have changed
					// since this row was bound. Only a fully selected department is cleared; a
					// partial one is filled. For example, with 2 of 5 contacts selected the state
					// is half, so selectAddAll runs.
					String depart = selectState(contactList);
					if (depart.equals(CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue())) {
						((CreateGroupChatActivity) mContext).selectRemoveAll(contactList);
						checkView.setBackgroundResource(R.drawable.checkbox_unselected);
					} else {
						((CreateGroupChatActivity) mContext).selectAddAll(contactList);
						checkView.setBackgroundResource(R.drawable.checkbox_select_add);
					}
					((CreateGroupChatActivity) mContext).refreshCount();
				}
			}
		});

		// The listener is reassigned on every bind so that a recycled row opens its current
		// department, not the one it showed before.
		holder.groupLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				IntentUtil.startActivity(mContext,
						SelectGroupDetailActivity.class, groupMap);
			}
		});

		java.util.Date endtime = new java.util.Date(System.currentTimeMillis());
		MyLog.d("QQQ==position:" + position + "  " + endtime);

		return convertView;
	}

	/**
	 * 获取部门下的所有联系人
	 * 
	 * @param deptId
	 * @return
	 */
	private List<Map<String, String>> getGroupContact(String deptId) {
		List<Map<String, String>> selectContactList = ObjectFactory.newArrayList();

		// selectState calls isEmpty on this result, so the lookup must yield a list rather than
		// null.
		selectContactList = MapUtil.getList(
				((CreateGroupChatActivity) mContext).groupContactList, deptId);
               

		MyLog.d("ZZZ==succeed");
		return selectContactList;
	}

	/**
	 * 群组的三种状态：完全选中，没有选中，选中部分
	 */
	private String selectState(List<Map<String, String>> contactList) {
		// A department with no contacts reads as not selected, never as complete.
		if (contactList.isEmpty() || contactList.size() == 0) {
			return CreateGroupChatActivity.DepartSelectState.NOT_SELECT.getValue();
		} else {
			// containsAll and contains use Map.equals, so a contact matches only when every entry
			// of its map is equal, not just its id.
			if (CreateGroupChatActivity.selectContactList.containsAll(contactList)) {
				return CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue();
			} else {
				// The first contact already in the selection makes the state half; if none is
				// found, the state is not selected.
				for (Map<String, String> contactItem : contactList) {
					if (CreateGroupChatActivity.selectContactList.contains(contactItem)) {
						return CreateGroupChatActivity.DepartSelectState.HARF_SELECT.getValue();
					}
				}

				return CreateGroupChatActivity.DepartSelectState.NOT_SELECT.getValue();
			}
		}
	}

	/**
	 * Matches by the memberId value alone, so every map in selectContactList must carry memberId
	 * or the equals call fails.
	 */
	private boolean containsMember(List<Map<String, String>> selectContactList,
			Map<String, String> contact) {
		
		for (Map<String, String> map : selectContactList) {
			if (map.get("memberId").equals(contact.get("memberId"))) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns false at the first contact not found by memberId; an empty list gives true.
	 */
	private boolean containsMembers(
			List<Map<String, String>> selectContactList,
			List<Map<String, String>> list) {
		
		for (Map<String, String> contact : list) {
			if (!containsMember(selectContactList, contact)) {
				return false;
			}
		}
		
		return true;
	}

	static class ViewHolder {
		RelativeLayout groupLayout;
		ImageView groupAvastar;
		TextView groupName;
		CheckBox contactCheck;
		LinearLayout header;
		View contactDivide;
		View contactDivideBottom;
	}
}
