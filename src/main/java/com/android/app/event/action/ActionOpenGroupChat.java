package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.jmessage.activity.ChatActivity;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * @desc: ActionOpenGroupChat 打开群聊                       <BR>
 *        <P>
 */
public class ActionOpenGroupChat extends BaseAction {

	public ActionOpenGroupChat(String actionString, Context mContext) {
		super(actionString, mContext);
	}

	@Override
	public void render() {
		Protocol.setGlobalContext(mContext);
		BasicProtocol protocol = new BasicProtocol(actionString);
		Map<String,String> protocolParam = protocol.getParams();
		long groupId = MapUtil.getLong(protocolParam,"groupId");
		// A groupId of -1 does nothing at all, and no error is sent back.
		if (groupId != -1){
			Intent intent = new Intent();
			intent.putExtra("groupId",groupId);
			Conversation conv = JMessageClient.getGroupConversation(groupId);
			// With no conversation, the early return keeps getTitle from being called on null.
			if (conv == null){//防止抛出异常
				Map<String, String> openGroupChatErrorData = ObjectFactory.newHashMap();
				openGroupChatErrorData.put("errcode", "-1");
				openGroupChatErrorData.put("errmsg", "进入群失败");
				EventProcessor.getInstance().addAction("umsapp://data/open-group-chat", openGroupChatErrorData, mContext);
				return;
			}
			String name = conv.getTitle();
			// ChatActivity receives both "groupId" and "conv_title" as extras.
			intent.putExtra("conv_title",name);
			intent.setClass(mContext, ChatActivity.class);
			mContext.startActivity(intent);
		}
	}
}
