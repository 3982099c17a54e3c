/*
 * Registers itself with JMessageClient when constructed and reacts to event callbacks. When a
 * notification is tapped, it opens ChatActivity from the application context. Group conversations
 * pass the title and group id. Single conversations pass the target user name and app key. Other
 * conversation types do nothing, and incoming MessageEvents are ignored.
 */
package com.android.custom;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.android.jmessage.activity.ChatActivity;

public class GlobalEventListener {

    private Context appContext;

    public GlobalEventListener(Context appContext) {
        this.appContext = appContext;
        // Registration is what routes JMessage events to the onEvent overloads below, matched by
        // parameter type.
        JMessageClient.registerEventReceiver(this);// 消息管理
    }


    public void onEvent(NotificationClickEvent event) {
        jumpToActivity(event.getMessage());
    }

    /**
     * Incoming messages get no handling here; only notification taps lead to navigation.
     */
    public void onEvent(MessageEvent event) {

    }

    private void jumpToActivity(Message msg) {
        if (msg.getTargetType() == ConversationType.group) {
            Intent intent = new Intent();
            // The cast holds because the target type was just checked to be group; single chats
            // cast to UserInfo instead.
            GroupInfo groupInfo = (GroupInfo) msg.getTargetInfo();
            long groupId = groupInfo.getGroupID();
            intent.putExtra("conv_title", msg.getTargetName());
            intent.putExtra("groupId", groupId);
            intent.setClass(appContext, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从应用 Context 打开
            appContext.startActivity(intent);
        } else if (msg.getTargetType() == ConversationType.single) {
            Intent intent = new Intent();
            String targetId = ((UserInfo) msg.getTargetInfo()).getUserName();
            intent.putExtra("targetId", targetId);
            intent.putExtra("targetAppKey", msg.getTargetAppKey());
            intent.setClass(appContext, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从应用 Context 打开
            appContext.startActivity(intent);
        }
    }

}
