/*
 * Backs a two-section expandable list for picking contacts by department. Section 0 shows the
 * current department's sub-departments, or a single select-all row when there are none; section 1
 * shows only contacts whose "isIm" is "1". Selections live in the ContactSelectManager singleton,
 * which also stores a selected-member count per deptId; this adapter keeps its own running total
 * in selectCount and writes it under parentId. Clicking a sub-department opens another
 * GroupSelectActivity for it with request code 3. Clicking a contact or the select-all row toggles
 * selection within a cap, then fires the optional callback.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.app.manager.ContactSelectManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.GroupSelectActivity;
import com.android.framework.util.IntentUtil;
import com.android.recommend.utils.AppThemeUtils;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;
import java.util.Map;

public class GroupSelectAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ContactSelectManager selectManager;
	/**
	 * Sub-department maps, read by "deptId", "deptName", "permission", "children_count" and
	 * "user_count"; an empty list switches section 0 to the select-all row.
	 */
	private List<Map<String,String>> listGroup;
	/**
	 * A new list built by this adapter from the caller's contacts, holding only entries whose
	 * "isIm" is "1".
	 */
	private List<Map<String,String>> listContacts;

	/**
	 * 用来存放组织部门的类型
	 */
	private String[] generalsTypes;
	/**
	 * Launch parameters of the department being shown; it supplies parentId and, in group-chat
	 * mode, the fields forwarded to nested department screens.
	 */
	private Map<String,Object> groupMap;
	/**
	 * deptId of the department being shown, used as the key for this adapter's total in the
	 * selection manager.
	 */
	private String parentId="";
	/**
	 * Selected members in this department, counting stored sub-department totals plus directly
	 * selected contacts; clicks adjust it step by step and reCalculateSelectCount rebuilds it.
	 */
	int selectCount = 0;
	/**
	 * Written while the select-all row is bound and read later by that row's click listener, so it
	 * holds the value from the most recent bind.
	 */
	int unSelectCount = 0;
	private AvastarManager avastarManager;
	private DisplayMetrics displayMetrics;
	private OnItemClickCallback itemCallBack;
	/**
	 * True when groupMap has an "add_friend_group_id" key; it shrinks the selection cap by the
	 * chat's member count and forwards chat fields to sub-screens.
	 */
	private boolean fromGroupChat = false;

	/**
	 * 自定义适配器的主构造方法
	 * @param context 上下文环境
	 */
	public GroupSelectAdapter(Context context, Map<String, Object> GroupMap,
							  List<Map<String, String>> listgroup,
							  List<Map<String, String>> listcontacts, DisplayMetrics displayMetrics) {
		this.mContext = context;
		// 设置用于存放展示类型
		this.generalsTypes = mContext.getResources().getStringArray(
				R.array.department_type);
		this.listGroup = listgroup;
		this.listContacts = ObjectFactory.newArrayList();
		// Keeps only contacts with "isIm" equal to "1"; all others are never shown or counted.
		for(Map<String,String> memberMap:listcontacts){
			String isIm = MapUtil.getString(memberMap,"isIm");
			if("1".equals(isIm)){
				listContacts.add(memberMap);
			}
		}
		this.mInflater = LayoutInflater.from(mContext);
		avastarManager = new AvastarManager();
		this.displayMetrics = displayMetrics;
		selectManager = ContactSelectManager.getInstance();
		groupMap = GroupMap;
		fromGroupChat = groupMap.containsKey("add_friend_group_id");
		parentId = MapUtil.getString(GroupMap,"deptId");
		// Runs last because it needs listGroup, listContacts, parentId and selectManager to be set
		// already.
		reCalculateSelectCount();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			return listGroup.get(childPosition);
		} else if (groupPosition == 1) {
			return listContacts.get(childPosition);
		}

		// Any group position other than 0 or 1 yields a boxed Integer 0 instead of a map.
		return 0;
	}

	/**
	 * Replaces both lists with the same "isIm" filter and recomputes the count; the method does
	 * not itself call notifyDataSetChanged.
	 */
	public void setGroupContactData(List<Map<String,String>> listgroup,
			List<Map<String, String>> listcontacts){
		this.listGroup = listgroup;
		this.listContacts = ObjectFactory.newArrayList();

		for(Map<String,String> memberMap:listcontacts){
			String isIm = MapUtil.getString(memberMap,"isIm");
			if("1".equals(isIm)){
				listContacts.add(memberMap);
			}
		}

		reCalculateSelectCount();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = null;
		if (groupPosition == 0) {
			view = getDepartView(childPosition,convertView);
		} else {
			view = getContactsView(childPosition,convertView);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int gCount =  0;
		if (groupPosition == 0) {
			if(listGroup.size() == 0){//若当前部门下没有下级部门，则增加一条 全选
				if(listContacts.size() == 0){
					return 0;
				}
				return 1;
			}
			return listGroup.size();
		}else if(groupPosition == 1){
			return listContacts == null? gCount: listContacts.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Header labels come from the department_type string array, which also sets the number of
		// sections.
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
	 * Adds each sub-department's stored count to the number of selected direct contacts; e.g.
	 * stored counts 2 and 3 plus 1 selected contact give 6, stored under parentId. Sub-department
	 * counts must already be in the manager, or they count as whatever it returns for an unknown
	 * id.
	 */
	public void reCalculateSelectCount(){
		selectCount = 0;
		for(Map<String,String> map : listGroup){
			String mParentId = MapUtil.getString(map,"deptId");
			selectCount += selectManager.getDepartSelectCount(mParentId);
		}
		for(Map<String,String> childContactMap:listContacts){
			boolean isSelect = selectManager.isSelectMember(childContactMap);
			if(isSelect){
				selectCount++;
			}
		}

		selectManager.setDepartSelectCount(parentId,selectCount);
	}

	public void setItemClickCallback(OnItemClickCallback callback){
		itemCallBack = callback;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder groupViewHolder = null;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(
					R.layout.a_select_group_child, null);
			groupViewHolder.groupName =(TextView) convertView.findViewById(R.id.showchildname);
			groupViewHolder.layoutChildname = (RelativeLayout) convertView.findViewById(R.id.layout_childname);
			convertView.setTag(groupViewHolder);
		}else{
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		// Header content is hidden for sections with no rows, so an empty section shows no label.
		if(getChildrenCount(groupPosition) == 0){
			groupViewHolder.layoutChildname.setVisibility(View.GONE);
		}else{
			groupViewHolder.layoutChildname.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Department and select-all rows share one layout and holder; since recycled views keep old
	 * state, each branch sets visibility and listeners again.
	 */
	private View getDepartView(final int childPosition,View convertView){
		final DepartViewHolder departViewHolder;
		if (convertView == null) {
			departViewHolder = new DepartViewHolder();
			convertView = mInflater.inflate(
					R.layout.a_group_select, null);
			departViewHolder.selectItem = (CheckBox)convertView.findViewById(R.id.cb_select_group_item);
			departViewHolder.groupDetailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_groupdetails);
			departViewHolder.avastar = (ImageView) convertView.findViewById(R.id.avastar);
			departViewHolder.childUserName  = (TextView) convertView.findViewById(R.id.child_user_name);
			departViewHolder.childDetail  = (TextView) convertView.findViewById(R.id.child_detail);
			departViewHolder.departDivide = convertView.findViewById(R.id.child_group_divide);
			departViewHolder.departBelowDivide = convertView.findViewById(R.id.child_group_belowdivide);
			departViewHolder.contactRightArrow = (ImageView)convertView.findViewById(R.id.contact_right_arrow);
			departViewHolder.selectCount = (TextView)convertView.findViewById(R.id.select_count);
			convertView.setTag(departViewHolder);
		}else{
			departViewHolder = (DepartViewHolder) convertView.getTag();
		}

		// The top divider is hidden on the first row of the section.
		if(childPosition == 0){
			departViewHolder.departDivide.setVisibility(View.INVISIBLE);
		}else{
			departViewHolder.departDivide.setVisibility(View.VISIBLE);
		}
		departViewHolder.departBelowDivide.setVisibility(View.INVISIBLE);
		// Select-all mode: with no sub-departments, the single row in section 0 selects or clears
		// every contact shown in section 1.
		if(listGroup.size() == 0){//若当前部门下没有下级部门，则增加一条 全选
			departViewHolder.selectItem.setVisibility(View.VISIBLE);
			departViewHolder.avastar.setVisibility(View.GONE);
			departViewHolder.childUserName.setText("全选");

			// Counts contacts that are neither selected nor already group members; the box is
			// checked only at zero, e.g. 3 contacts with 1 selected and 1 group member give 1, so
			// it is unchecked.
			unSelectCount = 0;
			for(Map<String,String> childContactMap:listContacts){
				boolean isSelect = selectManager.isSelectMember(childContactMap);
				if(!isSelect){
					String memberId = MapUtil.getString(childContactMap,"memberId");
					boolean isGroupMember = selectManager.isGroupMember(memberId);
					if(!isGroupMember){
						unSelectCount+=1;
					}
				}
			}

			if(unSelectCount > 0){
				departViewHolder.selectItem.setChecked(false);
			}else{
				departViewHolder.selectItem.setChecked(true);
			}

			final DepartViewHolder holder = departViewHolder;
			holder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecking removes every listed contact from the selection and resets this
					// department's total to 0.
					if(holder.selectItem.isChecked()){
						//将部门下的成员删除
						holder.selectItem.setChecked(false);
						for(Map<String,String> childContactMap:listContacts){
							ContactSelectManager.getInstance().removeSelectMember(childContactMap);
						}
						selectCount = 0;
						selectManager.setDepartSelectCount(parentId,selectCount);
					}else{
						// The cap is 200, minus the chat's member count in group-chat mode; e.g.
						// 190 members leave 10, and 6 selected plus 4 unselected plus 1 makes 11,
						// so the toast shows and nothing changes.
						int totleCount = 200;
						if(fromGroupChat){
							totleCount = totleCount - selectManager.groupChatMemberCount();
						}
						if(totleCount < selectManager.getContactSelectCount() + unSelectCount + 1){
							UIUtils.showToast(mContext,"全选超过总人数！");
							return;
						}
						holder.selectItem.setChecked(true);
						// The current user's memberId; a contact with this id is never added,
						// though it may still raise selectCount.
						String myMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(),"memberId");
						for(Map<String,String> childContactMap:listContacts){
							// Contacts already in the group are skipped, matching how
							// unSelectCount leaves them out.
							if(selectManager.isGroupMember(MapUtil.getString(childContactMap,"memberId"))){
								continue;
							}
							boolean isSelect = ContactSelectManager.getInstance().isSelectMember(childContactMap);
							if(!isSelect){
								selectCount+=1;
							}
							String contactMemberId = MapUtil.getString(childContactMap,"memberId");
							if(!myMemberId.equals(contactMemberId)){
								ContactSelectManager.getInstance().addSelectMember(childContactMap);
							}
						}

						selectManager.setDepartSelectCount(parentId,selectCount);
					}

					if(itemCallBack != null){
						itemCallBack.onItemClick();
					}

					// Redraws so the select-all box, the contact checkboxes and the counts reflect
					// the new selection.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		// Sub-department row: shows name, colour and selected-count badge, and opens a nested
		// selection screen when clicked.
		Map<String,String> childGroupMap = listGroup.get(childPosition);

		departViewHolder.avastar.setImageResource(R.drawable.head_department);
		departViewHolder.avastar.setVisibility(View.GONE);
		departViewHolder.contactRightArrow.setVisibility(View.VISIBLE);
		String groupName = MapUtil.getString(childGroupMap,"deptName");
		String id = MapUtil.getString(childGroupMap,"deptId");
		int currentSelectCount = selectManager.getDepartSelectCount(id);

		String permission = MapUtil.getString(childGroupMap,"permission");
		// A "permission" of exactly "true" uses notice_my_gray; any other value, including
		// missing, uses contact_tip_color.
		if("true".equals(permission)){
			int color = mContext.getResources().getColor(R.color.notice_my_gray);
			departViewHolder.childUserName.setTextColor(color);
		}else{
			int color = mContext.getResources().getColor(R.color.contact_tip_color);
			departViewHolder.childUserName.setTextColor(color);
		}

		departViewHolder.childUserName.setText(groupName);

		// The badge shows only when some members below this sub-department are selected.
		if(currentSelectCount == 0 ){
			departViewHolder.selectCount.setVisibility(View.GONE);
		}else{
			departViewHolder.selectCount.setVisibility(View.VISIBLE);
			departViewHolder.selectCount.setText(String.valueOf(currentSelectCount));
		}

		departViewHolder.childDetail.setVisibility(View.GONE);

		RelativeLayout.LayoutParams divideLineParams = (RelativeLayout.LayoutParams) departViewHolder.departDivide.getLayoutParams();//adjust devide to display
		// The 15dp margin becomes pixels by multiplying by density, e.g. 2.0 gives 30px; the
		// params are changed in place.
		divideLineParams.leftMargin = (int)(15*displayMetrics.density);
		RelativeLayout.LayoutParams departNameParams = (RelativeLayout.LayoutParams) departViewHolder.childUserName.getLayoutParams();//adjust devide to display
		departNameParams.leftMargin = (int)(15*displayMetrics.density);
		int teamPartCount = MapUtil.getInt(childGroupMap,"children_count");
		int mCount = MapUtil.getInt(childGroupMap,"user_count");
		// With no child departments, only the member count is shown; otherwise both the
		// child-department count and the member count are passed to the text.
		if(teamPartCount == 0) {
			String teamCount = mContext.getResources().getString(R.string.team_count,String.valueOf(mCount));
			departViewHolder.childDetail.setText(teamCount);
		}else {
			String teamInfo = mContext.getResources().getString(R.string.part_count,String.valueOf(teamPartCount), String.valueOf(mCount));
			departViewHolder.childDetail.setText(teamInfo);
		}

		departViewHolder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the sub-department's map so the nested screen gets its deptId; in
				// group-chat mode the chat fields go with it so the cap and the member checks
				// still apply.
				Map<String, Object> groupDetailmap = ObjectFactory.newHashMap();
				groupDetailmap.putAll(listGroup.get(childPosition));
				if(fromGroupChat){
					groupDetailmap.put("chat_type", MapUtil.getString(groupMap, "chat_type"));
					groupDetailmap.put("contacts_type", MapUtil.getString(groupMap, "contacts_type"));
					groupDetailmap.put("add_friend_group_id", MapUtil.getLong(groupMap, "add_friend_group_id"));
					groupDetailmap.put("targetId", MapUtil.getString(groupMap, "targetId"));
				}
				// Casts mContext, so the adapter must be built with a GroupSelectActivity; request
				// code 3 identifies the result.
				IntentUtil.startActivityForResult((GroupSelectActivity)mContext,GroupSelectActivity.class,groupDetailmap,3);
			}
		});
		departViewHolder.selectItem.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Binds one contact row: name, avatar and a checkbox that reflects and toggles its entry in
	 * the selection manager.
	 */
	private View getContactsView(final int childPosition,View convertView){
		final DepartViewHolder contactViewHolder ;
		if (convertView == null) {
			contactViewHolder = new DepartViewHolder();
			convertView = mInflater.inflate(
					R.layout.a_group_select, null);
			contactViewHolder.selectItem = (CheckBox)convertView.findViewById(R.id.cb_select_group_item);
			contactViewHolder.groupDetailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_groupdetails);
			contactViewHolder.avastar = (ImageView) convertView.findViewById(R.id.avastar);
			contactViewHolder.childUserName  = (TextView) convertView.findViewById(R.id.child_user_name);
			contactViewHolder.childDetail  = (TextView) convertView.findViewById(R.id.child_detail);
			contactViewHolder.departDivide = convertView.findViewById(R.id.child_group_divide);
			contactViewHolder.departBelowDivide = convertView.findViewById(R.id.child_group_belowdivide);
			contactViewHolder.contactRightArrow = (ImageView)convertView.findViewById(R.id.contact_right_arrow);
			contactViewHolder.selectCount = (TextView)convertView.findViewById(R.id.select_count);
			convertView.setTag(contactViewHolder);
		}else{
			contactViewHolder = (DepartViewHolder) convertView.getTag();
		}
		contactViewHolder.selectItem.setVisibility(View.VISIBLE);
		contactViewHolder.departBelowDivide.setVisibility(View.INVISIBLE);
		if(childPosition == 0){
			contactViewHolder.departDivide.setVisibility(View.INVISIBLE);
		}else{
			contactViewHolder.departDivide.setVisibility(View.VISIBLE);
		}
		// Clears the avatar left by a recycled view before this contact's avatar is set.
		contactViewHolder.avastar.setImageResource(android.R.color.transparent);
		contactViewHolder.avastar.setVisibility(View.VISIBLE);

		final Map<String,String> childContactMap = listContacts.get(childPosition);
		//设置头像头像
		avastarManager.setPersonAvastar(contactViewHolder.avastar,childContactMap);

		contactViewHolder.contactRightArrow.setVisibility(View.GONE);

		String userName = MapUtil.getString(childContactMap,"name");
		contactViewHolder.childUserName.setText(userName);
		int color = mContext.getResources().getColor(R.color.notice_my_gray);
		contactViewHolder.childUserName.setTextColor(color);

		contactViewHolder.childDetail.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contactViewHolder.departDivide.getLayoutParams();//adjust devide to display
		//设置成员条目的的左间距（和岗位文字一致）
		params.leftMargin = (int)(15*displayMetrics.density);
		RelativeLayout.LayoutParams contactNameParams = (RelativeLayout.LayoutParams) contactViewHolder.childUserName.getLayoutParams();//adjust devide to display
		// Names are inset 12dp while the divider is inset 15dp.
		contactNameParams.leftMargin = (int)(12*displayMetrics.density);
		contactViewHolder.departDivide.setLayoutParams(params);

		contactViewHolder.selectCount.setVisibility(View.GONE);
		String memberId = MapUtil.getString(childContactMap,"memberId");
		boolean isGroupMember = ContactSelectManager.getInstance().isGroupMember(memberId);
		// Existing group members get a fixed selected look and no click listener, so they cannot
		// be toggled.
		if(isGroupMember){
			contactViewHolder.groupDetailLayout.setOnClickListener(null);
			contactViewHolder.selectItem.setBackgroundResource(R.drawable.checkbox_is_selected);
		}else{
			// If the theme supplies a checked image, the checkbox uses it when checked and
			// checkbox_unselected otherwise; if not, it uses contacts_add_sel.
			Drawable icoChecked = AppThemeUtils.getThemeBitmap("ico_checked.png",mContext);
			if(icoChecked != null && contactViewHolder.selectItem != null){
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[]{android.R.attr.state_checked},AppThemeUtils.getThemeBitmap("ico_checked.png", mContext));
				Drawable defDrawable = mContext.getResources().getDrawable(R.drawable.checkbox_unselected);
				drawable.addState(new int[]{},defDrawable);
				contactViewHolder.selectItem.setBackground(drawable);

			}else{
				contactViewHolder.selectItem.setBackgroundResource(R.drawable.contacts_add_sel);
			}
			boolean isSelect = ContactSelectManager.getInstance().isSelectMember(childContactMap);
			contactViewHolder.selectItem.setChecked(isSelect);
			final DepartViewHolder holder = contactViewHolder;
			contactViewHolder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox's current state picks the branch, so selectCount shifts by one
					// each click instead of being recomputed.
					if(holder.selectItem.isChecked()){
						holder.selectItem.setChecked(false);
						selectCount -= 1;
						selectManager.setDepartSelectCount(parentId,selectCount);
						selectManager.removeSelectMember(childContactMap);
					}else{
						// In group-chat mode the cap is 200 minus the chat's members and one more
						// must fit; otherwise two must fit, one for the user, so 198 selected
						// passes and 199 shows the toast.
						int totleCount = 200;
						if(fromGroupChat){
							totleCount = totleCount - ContactSelectManager.getInstance().groupChatMemberCount();
							if(totleCount < selectManager.getContactSelectCount() + 1){
								UIUtils.showToast(mContext,"选择超过总人数！");
								return;
							}
						}else{
							if(totleCount < selectManager.getContactSelectCount() + 2){//加上自己
								UIUtils.showToast(mContext,"选择超过总人数！");
								return;
							}
						}

						holder.selectItem.setChecked(true);
						selectCount += 1;
						selectManager.setDepartSelectCount(parentId,selectCount);
						selectManager.addSelectMember(childContactMap);
					}

					if(itemCallBack != null){
						itemCallBack.onItemClick();
					}

					// Only the select-all row in section 0 depends on other contacts' state, so
					// the full redraw happens only when that row exists.
					if(listGroup.size() == 0) {
						notifyDataSetChanged();
					}
				}
			});
		}

		return convertView;
	}

	static class GroupViewHolder {
		TextView groupName;
		RelativeLayout layoutChildname;
	}

	/**
	 * Holds the views for both department and contact rows, since both use the same layout.
	 */
	static class DepartViewHolder{
		CheckBox selectItem;
		RelativeLayout groupDetailLayout;
		ImageView avastar;
		TextView childUserName;
		TextView childDetail;
		View departDivide;
		View departBelowDivide;
		ImageView contactRightArrow;
		TextView selectCount;
	}

	/**
	 * Called after each selection change made through a row click, so the host can refresh its own
	 * display.
	 */
	public interface OnItemClickCallback{
		void onItemClick();
	}

}
