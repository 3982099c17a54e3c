package com.android.jmessage.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

/**
 * One own-server chat room, shaped as a conversation so it can be listed among the JMessage ones.
 * messageItem is the room's map as the server sent it (roomId, roomType, name, ...), which
 * ChatRoomActivity opens.
 */
public class BizConversation extends Conversation {
    private String title;
    private long lastTime;
    private String roomId;
    private String icon;
    private int unReadMessageCnt;
    private Map<String, String> messageItem;
    private Message latestMessage;

    public BizConversation() {
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTargetId() {
        return roomId;
    }

    @Override
    public ConversationType getType() {
        return ConversationType.chatroom;
    }

    /** Only the latest line of a room is known here. */
    @Override
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> list = new ArrayList<Message>();
        if (offset == 0 && limit > 0 && latestMessage != null) {
            list.add(latestMessage);
        }
        return list;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getUnReadMessageCnt() {
        return unReadMessageCnt;
    }

    public void setUnReadMessageCnt(int unReadMessageCnt) {
        this.unReadMessageCnt = unReadMessageCnt;
    }

    public Map<String, String> getMessageItem() {
        return messageItem;
    }

    public void setMessageItem(Map<String, String> messageItem) {
        this.messageItem = messageItem;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(Message latestMessage) {
        this.latestMessage = latestMessage;
    }
}
