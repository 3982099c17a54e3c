/*
 * Opens ChatRoomActivity for the room named by the protocol's roomId parameter, after resetting
 * that room's unread state.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;

import java.util.Map;

/**
 * @title : 聊天室
 * @describe :聊天室
 */
public class ViewRoom extends BaseView {

	public ViewRoom(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {

		String roomId = MapUtil.getString(protocolParam, "roomId");
		Map<String, String> roomDetail = MyDataBase.getInstance(mContext).getChatRoomList(roomId);

		// The room's entry in the home message count is removed before the room opens.
		GlobalDB.getInstance(mContext).deleteCorpsMessage(roomId);// 首页消息置0

		roomDetail.put("from", "MessageFragment");
		// The unread count is set to "0" and saved before the activity starts, so room lists read
		// zero, and the same map becomes the activity's extras.
		roomDetail.put("unread", "0");

		// 将房间消息保存
		MyDataBase.getInstance(mContext).saveChatRoom(roomDetail);

		IntentUtil.startActivity(mContext,
				ChatRoomActivity.class,
				roomDetail);
	}
}
