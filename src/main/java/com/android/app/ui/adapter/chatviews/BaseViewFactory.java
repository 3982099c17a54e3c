/*
 * Picks the concrete chat row object for a message from its "messageType" string, which
 * ChatManager.getMessageEnum turns into a MessageEnum. VOICE and IMAGE get their own row classes,
 * and every other value, including whatever getMessageEnum returns for an unrecognised string,
 * falls through to the text row. Right-side rows take the message map directly, while left-side
 * rows look it up in chatList at position. Each side has one overload without a view to reuse and
 * one that passes convertView on to the row constructor.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.View;

import com.android.app.manager.ChatManager;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.util.MapUtil;

import java.util.List;
import java.util.Map;

public class BaseViewFactory {

    /**
     * Used when there is no view to recycle; messageMap decides the row type, while chatList and
     * position are passed through unchanged for the row's own use.
     */
    public BaseRightView RightViewFactory(List<Map<String, Object>> chatList, Map<String, Object> messageMap,
                                          int position, Context mContext,Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
        // A ChatManager is built from mContext on every call, only to map the type string to the
        // enum.
        ChatManager chatManager=new ChatManager(mContext);
        String type=MapUtil.getString(messageMap,"messageType");
        ChatManager.MessageEnum messageType=chatManager.getMessageEnum(type);

        if (messageType== ChatManager.MessageEnum.VOICE) {
            return new RightViewVoice(chatList,messageMap, position, mContext,propertyMap, chatAdapter);
        } else if (messageType == ChatManager.MessageEnum.IMAGE) {
            return new RightViewImage(chatList,messageMap, position, mContext,propertyMap, chatAdapter);
        } else {
            return new RightViewText(chatList,messageMap, position, mContext,propertyMap, chatAdapter);
        }
    }

    /**
     * Same dispatch as the overload above, except that convertView is handed to the chosen row
     * constructor so that row can reuse it.
     */
    public BaseRightView RightViewFactory(List<Map<String, Object>> chatList, Map<String, Object> messageMap,
                                          int position, Context mContext, View convertView,
                                          Map<String, Object> propertyMap, ChatAdapter chatAdapter) {

        ChatManager chatManager=new ChatManager(mContext);
        String type=MapUtil.getString(messageMap,"messageType");
        ChatManager.MessageEnum messageType=chatManager.getMessageEnum(type);

        if (messageType== ChatManager.MessageEnum.VOICE) {
            return new RightViewVoice(chatList,messageMap, position, mContext, convertView, propertyMap, chatAdapter);
        } else if (messageType == ChatManager.MessageEnum.IMAGE) {
            return new RightViewImage(chatList,messageMap, position, mContext, convertView, propertyMap, chatAdapter);
        } else {
            return new RightViewText(chatList,messageMap, position, mContext, convertView, propertyMap, chatAdapter);
        }
    }


    /**
     * The message is read as chatList.get(position), so position must be a valid index or the
     * lookup throws IndexOutOfBoundsException before any row is built.
     */
    public BaseLeftView LeftViewFactory(List<Map<String, Object>> chatList, int position,
                                        Context mContext,Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
        ChatManager chatManager=new ChatManager(mContext);
        String type=MapUtil.getString(chatList.get(position),"messageType");
        ChatManager.MessageEnum messageType=chatManager.getMessageEnum(type);

        if (messageType== ChatManager.MessageEnum.VOICE) {
            return new LeftViewVoice(chatList,position, mContext, propertyMap,chatAdapter);
        } else if (messageType == ChatManager.MessageEnum.IMAGE) {
            return new LeftViewImage(chatList,position, mContext,propertyMap, chatAdapter);
        } else {
            return new LeftViewText(chatList,position, mContext,propertyMap, chatAdapter);
        }
    }

    /**
     * Reuse variant of the left-side dispatch; the type is read the same way and convertView goes
     * to the row constructor.
     */
    public BaseLeftView LeftViewFactory(List<Map<String, Object>> chatList, int position,
                                        Context mContext, View convertView,
                                        Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
        ChatManager chatManager=new ChatManager(mContext);
        String type=MapUtil.getString(chatList.get(position),"messageType");
        ChatManager.MessageEnum messageType=chatManager.getMessageEnum(type);

        if (messageType== ChatManager.MessageEnum.VOICE) {
            return new LeftViewVoice(chatList,position, mContext, convertView,propertyMap, chatAdapter);
        } else if (messageType == ChatManager.MessageEnum.IMAGE) {
            return new LeftViewImage(chatList,position, mContext, convertView,propertyMap, chatAdapter);
        } else {
            return new LeftViewText(chatList,position, mContext, convertView,propertyMap, chatAdapter);
        }
    }

}
