/*
 * Opens the group-chat editor for an existing room. render reads the room id from the protocol
 * parameters, loads that room's members and details from the local database, and passes both to
 * CreateGroupChatActivity in edit mode.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.db.MyDataBase;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class ActionRoomAddMember extends BaseAction
{

	/** 群聊联系人 */
	private List<Map<String, String>> contactList;

	/** 群聊信息 */
	private Map<String, String> groupDetail;

	public ActionRoomAddMember(String viewStr, Context crtContext)
	{
		super(viewStr, crtContext);
	}

	@Override
	public void render()
	{
		// 初始化数据
		contactList = ObjectFactory.newArrayList();
		groupDetail = ObjectFactory.newHashMap();

		String roomId = MapUtil.getString(protocolParam, "roomId");

		// 获取群聊联系人列表
		List<Map<String, String>> tempContactList = MyDataBase.getInstance(mContext).getRoomContacts(roomId);
		// Each member map gets its icon value copied under the avatar key. The same map object
		// returned by the database call is changed and added to the list.
		for (Map<String, String> mMemberData : tempContactList)
		{
			String icon = MapUtil.getString(mMemberData, "icon");
			mMemberData.put("avatar", icon);

			contactList.add(mMemberData);
		}

		// Replaces the empty map created above with the database result.
		groupDetail = MyDataBase.getInstance(mContext).getRoomDetail(roomId);

		Map<String, Object> propertyMap = ObjectFactory.newHashMap();
		// These four entries become the extras IntentUtil passes to CreateGroupChatActivity. data
		// holds the member list and group holds the room details.
		propertyMap.put("grouptype", "1");
		propertyMap.put("createGroupType", CreateGroupChatActivity.GroupEditType.EDIT.getValue());
		propertyMap.put("data", contactList);
		propertyMap.put("group", groupDetail);

		IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, propertyMap);
	}

}
