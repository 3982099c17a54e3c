/*
 * Renders one row per department map with the keys "deptId", "deptName" and "permission". getView
 * inflates a row or reuses a recycled one from its ViewHolder tag, and shows the dividers
 * according to position. It colors the name by "permission" and adds a badge with the number of
 * selections that ContactSelectManager holds for that department. The checkbox, section header and
 * avatar are hidden on every bind, and the right arrow is shown. setContactData only replaces the
 * list reference; the view redraws once notifyDataSetChanged is called.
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
import android.widget.TextView;

import com.android.app.manager.ContactSelectManager;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 通讯录部门转发和@选择部门适配器
 */
@SuppressLint("CutPasteId")
public class StructSelectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, String>> groupList;
	int selectCount = 0;

	public StructSelectAdapter(Context context,List<Map<String, String>> contactList){
		this.groupList = contactList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}
	@Override
	public Object getItem(int arg0) {
		return groupList.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Does not notify the view; rows change only when they are next bound.
	 */
	public void setContactData(List<Map<String, String>> contactList){
		groupList = contactList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_struct_select,null);
			viewHolder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.cb_select_struct);
			viewHolder.groupAvastar = (ImageView)convertView.findViewById(R.id.contact_avastar);
			viewHolder.groupName = (TextView)convertView.findViewById(R.id.account_name);
			viewHolder.header = (LinearLayout) convertView.findViewById(R.id.section);
			viewHolder.contactDivide = convertView.findViewById(R.id.contact_divide);
			viewHolder.contactDivideTop = convertView.findViewById(R.id.contact_divide_bottom);
			viewHolder.contactRightArrow = (ImageView)convertView.findViewById(R.id.contact_right_arrow);
			viewHolder.selectCount = (TextView)convertView.findViewById(R.id.select_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The first row hides its top divider. With 3 rows, position 0 hides it and positions 1
		// and 2 show it. Both branches run so that recycled rows do not keep an earlier state.
		if (position == 0) {
			viewHolder.contactDivide.setVisibility(View.GONE);
		} else {
			viewHolder.contactDivide.setVisibility(View.VISIBLE);
		}

		// Only the last row shows the bottom divider; with 3 rows that is position 2, which is
		// size 3 minus 1.
		if (position == groupList.size() - 1) {
			viewHolder.contactDivideTop.setVisibility(View.VISIBLE);
		} else {
			viewHolder.contactDivideTop.setVisibility(View.GONE);
		}

		// Set on every bind, whatever the item, so recycled rows look the same.
		viewHolder.header.setVisibility(View.GONE);
		viewHolder.contactRightArrow.setVisibility(View.VISIBLE);

		final Map<String, String> cur = groupList.get(position);
		viewHolder.groupAvastar.setImageResource(R.drawable.head_department);

		viewHolder.groupAvastar.setVisibility(View.GONE);

		// 添加被选中的人数
		String deptId = MapUtil.getString(cur,"deptId");
		// Read from the shared ContactSelectManager singleton at bind time, so a changed selection
		// shows only when the row is bound again.
		int count = ContactSelectManager.getInstance().getDepartSelectCount(deptId);
		String departName = MapUtil.getString(cur,"deptName");
		viewHolder.groupName.setText(departName);

		// Zero hides the badge; a count of 3 shows "3".
		if (count == 0) {
			viewHolder.selectCount.setVisibility(View.GONE);
		} else {
			viewHolder.selectCount.setVisibility(View.VISIBLE);
			String text = String.valueOf(count);
			viewHolder.selectCount.setText(text);
		}

		String permission = MapUtil.getString(cur, "permission");
		// Only the exact string "true" selects notice_my_gray; any other value, including a
		// missing key, gets contact_tip_color.
		if ("true".equals(permission)){
			int color =	MainApp.getApp().getResources().getColor(R.color.notice_my_gray);
			viewHolder.groupName.setTextColor(color);
		}else {
			int color =	MainApp.getApp().getResources().getColor(R.color.contact_tip_color);
			viewHolder.groupName.setTextColor(color);
		}
		viewHolder.selectCheckBox.setVisibility(View.GONE);

		return convertView;
	}

	static class ViewHolder
	{
		CheckBox selectCheckBox;
		ImageView groupAvastar;
		TextView groupName;
		LinearLayout header;
		View contactDivide; // header分割线
		View contactDivideTop; // header底部分割线
		ImageView contactRightArrow;
		TextView selectCount;
	}

}
