/*
 * Binds department and member entries into selection rows through CommonAdapter's convert. Each
 * item map's "type" picks the row's look: departments get a fixed icon and no checkbox, while
 * members get their avatar and show a checkbox only when mType is 2. Once setGroupId has loaded a
 * group's info, members already in that group get a distinct checkbox background, and isEnabled
 * returns false for them so they cannot be chosen again.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

import com.android.app.manager.AvastarManager;
import com.android.app.ui.adapter.base.CommonAdapter;
import com.android.app.ui.adapter.base.ViewHolder;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天成员适配器.
 */
public class ContactsChatAdapter extends CommonAdapter<Map<String, Object>> {

	/** 成员类型. */
	public static final String TYPE_MEMBER = "MEMBER";
	
	/** 部门类型. */
	public static final String TYPE_GROUP = "GROUP";

	/** 筛选类型. */
	private int mType;
	
	/** 群id. */
	private long mGroupId;
	
	/** 群对象. */
	private GroupInfo mGroupInfo;

    /** AvastarManager. */
    protected AvastarManager avastarManager;

	/**
	 * 构造函数.
	 *
	 * @param context 上下文
	 * @param data  单聊,群聊界面选择成员的数据源
	 * @param layoutId layoutId
	 * @param type the type
	 */
	public ContactsChatAdapter(Context context,List<Map<String, Object>> data, int layoutId, int type) {
		super(context, data, layoutId);
		this.mType = type;
        avastarManager = new AvastarManager();
	}

	/**
	 * 设置联系人数据.
	 *
	 * @param data the new contact data
	 */
	public void setContactData(List<Map<String, Object>> data) {
		this.mDataList = data;
		notifyDataSetChanged();
	}
	
	/**
	 * 设置群id.
	 *
	 * @param groupId  群id
	 */
	public void setGroupId(long groupId){
		// A group id of 0 skips the lookup and leaves mGroupInfo as it was. No redraw is requested
		// here, so call this before rows are bound or refresh the list afterwards.
		this.mGroupId = groupId;
		if(mGroupId != 0){
			Conversation conversation = JMessageClient.getGroupConversation(mGroupId);
			mGroupInfo = (GroupInfo) conversation.getTargetInfo();
		}
	}

	/* (non-Javadoc)
	 * @see com.android.app.ui.adapter.base.CommonAdapter#convert(int, com.android.app.ui.adapter.base.ViewHolder, java.lang.Object)
	 */
	@Override
	public void convert(int position, ViewHolder holder, Map<String, Object> item) {
		holder.setText(R.id.tv_select_group_chat_name, MapUtil.getString(item, "name"));
		ImageView iconView = (ImageView) holder.getView(R.id.iv_select_group_chat_icon);
		String type = MapUtil.getString(item, "type");
		// Calling equals on the constant tolerates a null type; an item whose type matches neither
		// constant gets only its name set.
		if (TYPE_GROUP.equals(type)) {
			holder.setImageResource(R.id.iv_select_group_chat_icon, R.drawable.head_department);
			holder.setVisibility(R.id.cb_select_group_chat_item, false);
		} else if (TYPE_MEMBER.equals(type)) {
            Map<String, String> avatarMap = new HashMap<>();
            avatarMap.put("icon", MapUtil.getString(item, "avatar"));
            avastarManager.setAtPersonAvastar(iconView, avatarMap);
            // Any mType other than 1 or 2 leaves the checkbox visibility as the recycled row had
            // it.
            if(mType == 1){
            	holder.setVisibility(R.id.cb_select_group_chat_item, false);
            }else if(mType == 2){
            	holder.setVisibility(R.id.cb_select_group_chat_item, true);
            	setCheckBoxAttrs(holder, item);
            }
		}

	}
	
	/**
	 * 设置checkbox属性.
	 *
	 * @param holder  holder
	 * @param item  item
	 */
	private void setCheckBoxAttrs(ViewHolder holder, Map<String, Object> item) {
		// The row is matched by a linear scan comparing each group member's user name with the
		// item's "memberId"; a match selects the already-checked background. Without group info
		// the background is left untouched.
		boolean flag = false;
		if(null != mGroupInfo){
			List<UserInfo> group = mGroupInfo.getGroupMembers();
			for(UserInfo userinfo : group){
				if(userinfo.getUserName().equals(MapUtil.getString(item, "memberId"))){
					flag = true;
					break;
				}
			}
			if(flag){
				holder.setBackgroundResource(R.id.cb_select_group_chat_item, R.drawable.cb_already_check);
			}else{
				holder.setBackgroundResource(R.id.cb_select_group_chat_item, R.drawable.pictures_selector_icon);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.android.app.ui.adapter.base.CommonAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		
		// The same membership scan as setCheckBoxAttrs: a member already in the group is disabled,
		// and anything else falls back to the base adapter's answer.
		Map<String, Object> item = mDataList.get(position);
		boolean flag = false;
		if(null != mGroupInfo){
			List<UserInfo> group = mGroupInfo.getGroupMembers();
			for(UserInfo userinfo : group){
				if(userinfo.getUserName().equals(MapUtil.getString(item, "memberId"))){
					flag = true;
					break;
				}
			}
			if(flag){
				return false;
			}
		}
		return super.isEnabled(position);
	}

}
