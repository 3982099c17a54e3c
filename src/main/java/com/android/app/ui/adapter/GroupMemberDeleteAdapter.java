/*
 * Shows chat users as checkable rows for choosing members to delete. The checked state is not
 * stored in the adapter; it is read from and written to the ContactSelectManager singleton, so
 * recycled rows always redraw from that shared selection. Tapping a row's detail layout flips its
 * checkbox, adds or removes that user in the shared selection, and then calls refreshDeleteMember
 * on the context. That context must be a GroupMemberDeleteActivity or the cast fails.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.model.UserInfo;

import com.android.app.manager.AvastarManager;
import com.android.app.manager.ContactSelectManager;
import com.android.app.ui.activity.GroupMemberDeleteActivity;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;

/**
 * <p>
 * Title: GroupMemberDeleteAdapter.java
 * </p>
 */
public class GroupMemberDeleteAdapter extends BaseAdapter {

	/** The list contacts. */
	private List<UserInfo> listContacts;
    
    /** The select del member. */
    private List<UserInfo> selectDelMember;
	
	/** The m inflater. */
	private LayoutInflater mInflater;
	
	/** The avastar manager. */
	private AvastarManager avastarManager;
	
	/** The m context. */
	private Context mContext;
	
	/** The display metrics. */
	private DisplayMetrics displayMetrics;
	
	/**
	 * Instantiates a new group member delete adapter.
	 *
	 * @param mContext the m context
	 * @param listcontacts the listcontacts
	 * @param displayMetrics the display metrics
	 */
	public GroupMemberDeleteAdapter(Context mContext, List<UserInfo> listcontacts, DisplayMetrics displayMetrics) {
		this.mContext = mContext;
		// The list is kept by reference, so getCount and getView see later changes to it once
		// notifyDataSetChanged is called.
		this.listContacts = listcontacts;
		mInflater = LayoutInflater.from(mContext);
		avastarManager = new AvastarManager();
		this.displayMetrics = displayMetrics;
		this.selectDelMember = ObjectFactory.newArrayList();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		
		return listContacts.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		
		return listContacts.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final DepartViewHolder holder;
		// New rows inflate the layout and cache their child views in a holder stored as the view's
		// tag; recycled rows fetch that holder back.
		if (convertView == null) {
			holder = new DepartViewHolder();
			convertView = mInflater.inflate(R.layout.a_group_select, null);
			holder.selectItem = (CheckBox) convertView.findViewById(R.id.cb_select_group_item);
			holder.groupDetailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_groupdetails);
			holder.avastar = (ImageView) convertView.findViewById(R.id.avastar);
			holder.childUserName = (TextView) convertView.findViewById(R.id.child_user_name);
			holder.childDetail = (TextView) convertView.findViewById(R.id.child_detail);
			holder.departDivide = convertView.findViewById(R.id.child_group_divide);
			holder.departBelowDivide = convertView.findViewById(R.id.child_group_belowdivide);
			holder.selectCount = (TextView) convertView.findViewById(R.id.select_count);
			
			convertView.setTag(holder);
		} else {
			holder = (DepartViewHolder) convertView.getTag();
		}
		
		// 不显示最下面的分割线
		holder.departBelowDivide.setVisibility(View.INVISIBLE);
		// Every row hides its bottom divider, and only the first row hides its top divider, so
		// dividers appear only between rows.
		if(position == 0){
			holder.departDivide.setVisibility(View.INVISIBLE);	
		}else{
			holder.departDivide.setVisibility(View.VISIBLE);
		}
		holder.avastar.setVisibility(View.VISIBLE);
		UserInfo userInfo = listContacts.get(position);
		// The checkbox is set from the shared selection on every bind so a recycled view does not
		// keep the previous user's checked state.
		if(ContactSelectManager.getInstance().isAddUserInfo(userInfo)){
			holder.selectItem.setChecked(true);
		}else{
			holder.selectItem.setChecked(false);
		}
		// 成员头像和名字
		avastarManager.setPersonAvastar(holder.avastar, userInfo);
		String userName = userInfo.getNickname();
		holder.childUserName.setText(userName);
		
		// 设置名字颜色和布局
		int color = mContext.getResources().getColor(R.color.notice_my_gray);
		holder.childUserName.setTextColor(color);
		holder.childDetail.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.departDivide.getLayoutParams();
		// Margins are converted from dp to pixels by display density, e.g. at density 2.0 the 15dp
		// divider margin becomes 30px and the 12dp name margin becomes 24px.
		lp.leftMargin = (int)(15*displayMetrics.density);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.childUserName.getLayoutParams();
		lp2.leftMargin = (int) (12*displayMetrics.density);// 左边距
		holder.departDivide.setLayoutParams(lp);
		holder.selectCount.setVisibility(View.GONE);
		holder.selectItem.setBackgroundResource(R.drawable.contacts_add_sel);
		
		// A new listener replaces the old one on each bind, so it always refers to this row's
		// holder and position even after the view is recycled.
		holder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
			public void onClick(View v) {
				// The checkbox is flipped first and the shared selection updated to match, and
				// only then is the activity told to refresh, so it sees the new selection.
				if(holder.selectItem.isChecked()){
					holder.selectItem.setChecked(false);
					ContactSelectManager.getInstance().removeUserInfo(listContacts.get(position));
				}else{
					holder.selectItem.setChecked(true);
					ContactSelectManager.getInstance().addUserInfo(listContacts.get(position));
				}
				((GroupMemberDeleteActivity)mContext).refreshDeleteMember();
			
		}});
		return convertView;
	}
	
	/**
	 * view持久化操作存储view的缓存.
	 */
	static class DepartViewHolder {
		
		/** The avastar. */
		ImageView avastar;
		
		/** The child user name. */
		TextView childUserName;
		
		/** The select item. */
		CheckBox selectItem;
		
		/** The depart divide. */
		View departDivide;
		
		/** The depart below divide. */
		View departBelowDivide;
		
		/** The child detail. */
		TextView childDetail;
		
		/** The select count. */
		TextView selectCount;
		
		/** The group detail layout. */
		RelativeLayout groupDetailLayout;
	}
}
