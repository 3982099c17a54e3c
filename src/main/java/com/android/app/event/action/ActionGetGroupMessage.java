package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 获取群信息 </p>
 */
public class ActionGetGroupMessage extends BaseAction {


    public ActionGetGroupMessage(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        Protocol.setGlobalContext(mContext);
        BasicProtocol protocol = new BasicProtocol(actionString);
        Map<String, String> protocolParam = protocol.getParams();
        long groupId = MapUtil.getLong(protocolParam, "groupId");
        // A groupId of -1 ends the method without any reply.
        if (groupId != -1) {
            Intent intent = new Intent();
            intent.putExtra("groupId", groupId);
            Conversation conv = JMessageClient.getGroupConversation(groupId);
            // When no conversation is found, the reply carries errcode "-1" instead of a list, on
            // the same scheme, so the receiver must handle both shapes.
            if (conv == null) {
                Map<String, String> openGroupChatErrorData = ObjectFactory.newHashMap();
                openGroupChatErrorData.put("errcode", "-1");
                openGroupChatErrorData.put("errmsg", "获取群信息失败");
                EventProcessor.getInstance().addAction("umsapp://data/get-group-message", openGroupChatErrorData, mContext);
                return;
            }
            intent.putExtra("conv_title", conv.getTitle());

            int start = MapUtil.getInt(protocolParam, "start");
            int offset = MapUtil.getInt(protocolParam, "offset");
            // start and offset are passed to getMessagesFromNewest unchanged, so paging counts
            // back from the most recent message.
            List<Message> groupMessage = conv.getMessagesFromNewest(start, offset);
            List<Map> dealMessageList = ObjectFactory.newArrayList();
            for (Message mMessage : groupMessage) {
                // Only text messages are kept and other content types are dropped, so the list can
                // be shorter than the page requested.
                if (mMessage.getContentType() == ContentType.text) {
                    Map<String, String> delMessage = ObjectFactory.newHashMap();
                    delMessage.put("fromName", mMessage.getFromUser().getDisplayName());
                    String content = ((TextContent) mMessage.getContent()).getText();
                    delMessage.put("content", content);
                    // time is getCreateTime's value written as a decimal string.
                    delMessage.put("time", String.valueOf(mMessage.getCreateTime()));
                    dealMessageList.add(delMessage);
                }
            }
            EventProcessor.getInstance().addAction("umsapp://data/get-group-message", dealMessageList, mContext);
        }
    }


}
