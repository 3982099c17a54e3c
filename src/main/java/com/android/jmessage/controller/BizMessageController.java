/*
 * Loads the chat room list from the local database cache, then always from the server.
 * getBizMessageList turns cached rows into BizConversation objects and hands them to the listener,
 * then posts a request. The request's handler replaces the stored rows on a background task and,
 * while the hasCacheData field is still false, builds and delivers the server list the same way.
 * The listener and flag fields are shared with the asynchronous handler, so a second call replaces
 * the listener that a pending response will use.
 */
package com.android.jmessage.controller;

import android.os.AsyncTask;
import android.os.Message;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;

import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.jmessage.model.BizConversation;
import com.android.jmessage.model.BizMessage;
import com.android.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizMessageController {

    /**
     * Value of the response "errcode" that marks success; any other code is ignored.
     */
    private static final String HTTP_OK = "0";
    /**
     * Set true only after cached rows were delivered and never reset, so from then on this
     * instance's handler stops delivering server results.
     */
    private boolean hasCacheData = false;

    OnBizConversationListener listener;

    /**
     * With hasCacheData false, only the server result is delivered. With true, cached rows are
     * delivered first if there are any, and the server request still runs; an empty cache leaves
     * the field as it was, so the server list still reaches the listener.
     */
    public void getBizMessageList(boolean hasCacheData, OnBizConversationListener listener) {
        this.listener = listener;
        if (!hasCacheData) {
            requestBizmsg();
            return;
        }

        List<Map<String, String>> getChatRoomList = MyDataBase.getInstance(MainApp.getContext()).getChatRoomList();
        if (getChatRoomList != null && getChatRoomList.size() > 0) {

            // Stops bizMsgHandler from delivering the server response, so the listener is not
            // called a second time with an overlapping list.
            this.hasCacheData = true;

            List<Conversation> conversations = new ArrayList<>();

            for (int i = 0; i < getChatRoomList.size(); i++) {
                Map<String, String> map = getChatRoomList.get(i);
                BizConversation item = new BizConversation();
                item.setTitle(MapUtil.getString(map, "name"));
                item.setLastTime(MapUtil.getLong(map, "sentTime"));
                item.setRoomId(MapUtil.getString(map, "roomId"));
                item.setIcon(MapUtil.getString(map, "icon"));
                item.setUnReadMessageCnt(MapUtil.getInt(map, "unread"));
                item.setMessageItem(map);

                BizMessage bizMessage = new BizMessage();
                // Only the text of the last message is kept, wrapped as TextContent in an
                // otherwise empty BizMessage.
                bizMessage.setMessageContent(new TextContent(MapUtil.getString(map, "message")));
                item.setLatestMessage(bizMessage);

                conversations.add(item);
            }
            if (listener != null) {
                listener.onConversationList(conversations);
            }
        }

        // Runs even after cache delivery so the stored rows are refreshed for the next call.
        requestBizmsg();
    }

    /**
     * 请求聊天房间列表信息
     */
    private void requestBizmsg() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Asks the server for at most 30 rooms.
        paramsMap.put("limit", "30");
        String messageUrl = MapUtil.getString(UrlData.getUrlData(), "BIZ_ROOM_LIST");
        OkHttpAnsy.getInstance(MainApp.getApp()).doPost(messageUrl, paramsMap, bizMsgHandler);
    }

    /**
     * 聊天房间列表请求的返回处理
     */
    private BaseHttpHandler bizMsgHandler = new BaseHttpHandler() {

        @Override
        public void onMessageHandle(Message msg) {
            // Assumes msg.obj is the parsed response map; any other type throws ClassCastException
            // here.
            Map<String, Object> messageMap = (Map<String, Object>) msg.obj;

            String resultCode = MapUtil.getString(messageMap, "errcode");
            if (HTTP_OK.equals(resultCode)) {

                List<Conversation> conversations = new ArrayList<>();

                Map<String, Object> dataMap = MapUtil.getMap(messageMap, "data");
                List<Map<String, String>> messageList = MapUtil.getList(dataMap, "rooms");

                // Runs on every successful response, even when "rooms" is missing, in which case
                // the task only clears the table.
                new SaveMessageListTask(messageList).execute();

                // When "rooms" is missing or empty, the listener still receives an empty list.
                if (!hasCacheData) {

                    if (messageList != null && messageList.size() > 0) {
                        for (int i = 0; i < messageList.size(); i++) {
                            Map<String, String> map = messageList.get(i);
                            BizConversation item = new BizConversation();
                            item.setTitle(MapUtil.getString(map, "name"));
                            item.setLastTime(MapUtil.getLong(map, "sentTime"));
                            item.setRoomId(MapUtil.getString(map, "roomId"));
                            item.setIcon(MapUtil.getString(map, "icon"));
                            item.setUnReadMessageCnt(MapUtil.getInt(map, "unread"));
                            item.setMessageItem(map);

                            BizMessage bizMessage = new BizMessage();
                            bizMessage.setMessageContent(new TextContent(MapUtil.getString(map, "message")));
                            item.setLatestMessage(bizMessage);

                            conversations.add(item);
                        }
                    }
                    if (listener != null) {
                        listener.onConversationList(conversations);
                    }
                }
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    private class SaveMessageListTask extends AsyncTask<Void, Void, Void> {

        private List<Map<String, String>> messageList;

        public SaveMessageListTask(List<Map<String, String>> messageList) {
            this.messageList = messageList;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // All stored rooms are deleted before inserting, so the table holds only the latest
            // response instead of accumulating rows.
            MyDataBase.getInstance(MainApp.getContext()).delChatRoom();
            if (messageList != null) {
                for (Map<String, String> map : messageList) {
                    MyDataBase.getInstance(MainApp.getContext()).saveChatRoom(map);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public interface OnBizConversationListener {

        void onConversationList(List<Conversation> conversationList);
    }
}
