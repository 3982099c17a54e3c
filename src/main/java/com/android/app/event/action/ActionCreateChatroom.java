/*
 * Creates a group chat room from a members parameter or, when the action has no parameters, opens
 * CreateGroupChatActivity in create mode so the user chooses members. render turns the members
 * JSON array into memberId maps, requestCreateGroup drops empty ids and posts the rest as a JSON
 * text array to api_0025. The shared handler saves the new room and its member rows locally and
 * opens ChatRoomActivity with the server's response; on any other errcode it shows errmsg.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.app.db.MyDataBase;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ActionCreateChatroom extends BaseAction {

    public ActionCreateChatroom(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        Protocol.setGlobalContext(mContext);

        // A non-empty parameter map takes the direct path; an empty one leaves member choice to
        // the create-group screen.
        if (protocolParam.size() != 0) {
            // [chat-create?members=[110,112]]
            String membersStr = MapUtil.getString(protocolParam, "members");
            MyLog.d("WWW==numbersStr:" + membersStr);

            // For members=[110,112] fastjson yields the strings "110" and "112", with numbers
            // converted to text.
            List<String> membersList = JSON.parseArray(membersStr, String.class);
            MyLog.d("WWW==numbersList:" + membersList);

            // Removing every null entry keeps a null id from being wrapped and sent.
            membersList.removeAll(Collections.singleton(null));
            List<Map<String, String>> memberList = ObjectFactory.newArrayList();
            // Each id becomes a one-entry map keyed memberId, the shape requestCreateGroup reads
            // back.
            for (String number : membersList) {
                Map<String, String> memberData = ObjectFactory.newHashMap();
                memberData.put("memberId", number);
                MyLog.d("WWW==number:" + number);
                MyLog.d("WWW==memberData:" + memberData);
                memberList.add(memberData);
            }
            requestCreateGroup(memberList);
        } else {
            addGroupContacts();
        }
    }

    private void addGroupContacts() {
        Map<String, Object> propertyMap = ObjectFactory.newHashMap();
        // The screen receives GroupEditType.CREATE's value under createGroupType.
        propertyMap.put("createGroupType", CreateGroupChatActivity.GroupEditType.CREATE.getValue());
        IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, propertyMap);
    }

    private void requestCreateGroup(List<Map<String, String>> selectContactList) {

        if (selectContactList.size() <= 2) {
        }
        MyLog.d("WWW==selectContactList:" + selectContactList);

        List<Object> userIds = ObjectFactory.newArrayList();

        for (Map<String, String> contactMap : selectContactList) {
            String memberId = MapUtil.getString(contactMap, "memberId");
            // An empty-string id is left out of the request; all others keep their order.
            if (!"".equals(memberId))
                userIds.add(MapUtil.getString(contactMap, "memberId"));
        }

        // The ids are serialized as one JSON array string, e.g. ["110","112"], stored under the
        // members key.
        JSONArray userJson = new JSONArray(userIds);

        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("members", userJson.toJSONString());
        MyLog.d("WWW==paramsMap mmeber:" + paramsMap);

        String createURL = MapUtil.getString(UrlData.getUrlData(), "api_0025");
        HttpAsyncTask task = TaskFactory.createTask(createGroupHandler, createURL, paramsMap);
        HttpController.getInstance().execute(task);

    }

    /* 创建群 */
    private BaseHttpHandler createGroupHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> map = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(map, "errcode");
            if ("0".equals(returnCode)) {
                // Room details are written to the database before ChatRoomActivity is started with
                // the full response map.
                MyDataBase.getInstance(mContext).saveRoomDetail(map);
                IntentUtil.startActivity(mContext, ChatRoomActivity.class, map);

                // 保存群成员信息
                List<Map<String, String>> members = MapUtil.getList(map, "members");
                for (Map<String, String> contacts : members) {
                    Map<String, String> contactsMap = ObjectFactory.newHashMap();
                    String roomId = MapUtil.getString(map, "roomId");
                    contactsMap.put("roomId", roomId);
                    contactsMap.put("memberId", MapUtil.getString(contacts, "memberId"));
                    contactsMap.put("name", MapUtil.getString(contacts, "name"));
                    contactsMap.put("icon", MapUtil.getString(contacts, "icon"));
                    MyDataBase.getInstance(mContext).saveRoomContact(contactsMap);
                }

            } else {
                // Failure shows the server-supplied errmsg directly.
                String message = MapUtil.getString(map, "errmsg");
                UIUtils.showToast(mContext, message);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

}
