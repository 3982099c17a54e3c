/*
 * Lets the user pick contacts by department, then opens a one-to-one or group chat, or returns a
 * result when adding members to an existing chat. initData reads the launch map and records any
 * existing chat members in ContactSelectManager. It then loads the root department from
 * ContactsDB, or over HTTP when the cache is empty, and uses the root id to load its
 * sub-departments the same way. Both HTTP handlers save what they receive to ContactsDB and post
 * message 2 to refreshContacts, which binds groupList to the list. Tapping a department opens
 * GroupSelectActivity; onResume reads the selection count from ContactSelectManager to label the
 * complete button, and onDestroy clears that shared state.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSONObject;
import com.android.app.db.ContactsDB;
import com.android.app.global.UrlData;
import com.android.app.manager.ContactSelectManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.StructSelectAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.BaseApp;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.activity.ChatActivity;
import com.android.jmessage.entity.Event;
import com.android.jmessage.entity.EventType;
import com.android.jmessage.utils.ToastUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 联系人分组界面
 */
public class StructSelectActivity extends MyBaseActivity {
    private static final String TAG = "ContactSelectActivity";

    private Context mContext;
    /**
     * Zero means no existing chat group. A non-zero id is the group being extended, and it makes
     * the complete button return a result instead of creating a chat.
     */
    private long mGroupId = 0;
    /**
     * Set only when launched with a zero group id and a targetId. When it is non-empty, the
     * complete button returns a result like mGroupId does.
     */
    private String mTargetId = "";

    private TextView createChat;
    private ListView contactGroupList;
    /**
     * Department rows shown in the list, keyed deptId, deptName and parentId, plus permission when
     * they come from the network. Item clicks index into it by position, so it must stay the list
     * the adapter shows.
     */
    private List<Map<String, String>> groupList;
    private StructSelectAdapter groupAdapter;

    private int mChatType;
    private int mContactsType;
    /**
     * Comes from the cached root or from the root request. Both sub-department lookups use it, so
     * getGroupList must run only after it is set.
     */
    private String rootGroupId;
    /**
     * Read from the assets config and sent as businessType in both requests.
     */
    private String isolationId;
    private final int TYPE_GROUP_REF = 2;
    /**
     * Static, so it can be reached without an instance. initData replaces it with a new empty map
     * on each launch.
     */
    public static Map<String, String> checkStateMap;

    @Override
    public int getRootViewId() {
        return R.layout.p_contact_structure;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;
        rootView.findViewById(R.id.title_back).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.create_group_chat).setOnClickListener(onClickListener);

        this.contactGroupList = (ListView) rootView.findViewById(R.id.contact_group_list);
        this.contactGroupList.setVisibility(View.VISIBLE);
        this.contactGroupList.setDividerHeight(0);

        this.createChat = (TextView) rootView.findViewById(R.id.create_group_chat);
        this.createChat.setOnClickListener(onClickListener);
        // Stays disabled until onResume finds at least one selected contact.
        this.createChat.setEnabled(false);
        setBackColor(mContext, rootView.findViewById(R.id.top_layout));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        final Map<String, Object> intentData = (Map<String, Object>) IntentUtil.getData(getIntent());
        mContactsType = MapUtil.getInt(intentData, "contacts_type");
        mChatType = MapUtil.getInt(intentData, "chat_type");
        // The add_friend_group_id key marks a launch that adds members to an existing
        // conversation.
        boolean containsKey = intentData.containsKey("add_friend_group_id");
        if (containsKey) {
            mGroupId = MapUtil.getLong(intentData, "add_friend_group_id");
            // A zero id with the key present means a single chat: the peer from targetId and the
            // current user's memberId are both recorded as existing members.
            if (mGroupId == 0) {
                mTargetId = MapUtil.getString(intentData, "targetId");
                String myMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
                ContactSelectManager.getInstance().addGroupMember(mTargetId);
                ContactSelectManager.getInstance().addGroupMember(myMemberId);
            } else {
                // A non-zero id reads the local group conversation and records every member by
                // user name.
                final Conversation conv = JMessageClient.getGroupConversation(mGroupId);
                GroupInfo mGroupInfo = ((GroupInfo) conv.getTargetInfo());
                List<UserInfo> mMemberInfoList = mGroupInfo.getGroupMembers();
                for (UserInfo userInfo : mMemberInfoList) {
                    String memberId = userInfo.getUserName();
                    ContactSelectManager.getInstance().addGroupMember(memberId);
                }
            }
        } else {
            this.mGroupId = 0;
        }
        checkStateMap = ObjectFactory.newHashMap();
        Map<String, Object> configMsg = AssetsConfigHelper.getInstance(BaseApp.getApp()).getMap();
        isolationId = MapUtil.getString(configMsg, "umsapp.isolation.id");

        // An empty cached root triggers requestRootName. Its handler saves the root and then calls
        // getGroupList, so both paths continue the same way.
        Map<String, String> rootDept = ContactsDB.getInstance(mContext).getRootDepartment();
        if (rootDept.isEmpty()) {
            requestRootName();
        } else {
            rootGroupId = MapUtil.getString(rootDept, "deptId");
            getGroupList();
        }
    }

    private void getGroupList() {
        // Cached children of the root are shown at once through message 2. If there are none, they
        // are requested from the network.
        groupList = ContactsDB.getInstance(mContext).getSubDepartment(rootGroupId);
        if (groupList.isEmpty()) {
            requestGroupList();
        } else {
            refreshContacts.sendEmptyMessage(2);
        }
    }

    /**
     * 请求根部分名
     */
    private void requestRootName() {
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String spId = MapUtil.getString(userInfo, "spId");
        String memberId = MapUtil.getString(userInfo, "memberId");


        Map<String, String> urlData = UrlData.getUrlData();
        // Uses the same SUB_DEPARTMENT URL as requestGroupList, but with groupId "0" and
        // needMember "false". The handler treats the first returned entry as the root.
        String groupPermission = MapUtil.getString(urlData, "SUB_DEPARTMENT");

        JSONObject contentJson = new JSONObject();
        contentJson.put("spId", spId);
        contentJson.put("businessType", isolationId);
        contentJson.put("groupId", "0");
        contentJson.put("needMember", "false");
        contentJson.put("memberId", memberId);
        contentJson.put("view", "true");
        // The response arrives in groupPermissionHandler.
        HttpAsyncTask task = TaskFactory.createTask(groupPermissionHandler, groupPermission, contentJson.toJSONString());
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler groupPermissionHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {

            Map<String, Object> groupPermissionMap = (Map<String, Object>) msg.obj;
            String errorCode = MapUtil.getString(groupPermissionMap, "errcode");

            // Only errcode "200" with a non-empty data list is handled. Any other response leaves
            // the screen as it was.
            if ("200".equals(errorCode)) {
                List<Map<String, Object>> groupDataList = MapUtil.getList(groupPermissionMap, "data");
                if (!groupDataList.isEmpty()) {
                    // Takes the first entry as the root and saves it with an empty parentId and
                    // sort "0", so later launches find it in ContactsDB.
                    Map<String, Object> rootGroupMap = groupDataList.get(0);
                    String deptName = MapUtil.getString(rootGroupMap, "name");
                    rootGroupId = MapUtil.getString(rootGroupMap, "id");

                    Map<String, String> rootDept = ObjectFactory.newHashMap();
                    rootDept.put("deptId", rootGroupId);
                    rootDept.put("deptName", deptName);
                    rootDept.put("parentId", "");
                    rootDept.put("sort", "0");

                    ContactsDB.getInstance(mContext).saveRootDepartment(rootDept);
                    // rootGroupId is now set, so loading the children can go on.
                    getGroupList();
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler refreshContacts = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 2 is sent by both the cache path and the network path. The first time it
                // creates the adapter; later it swaps in the new groupList. The click listener is
                // attached here, so rows respond only once a list is bound.
                case 2:
                    if (groupAdapter == null) {
                        groupAdapter = new StructSelectAdapter(mContext, groupList);
                        contactGroupList.setAdapter(groupAdapter);
                    } else {
                        groupAdapter.setContactData(groupList);
                        groupAdapter.notifyDataSetChanged();
                    }
                    contactGroupList.setOnItemClickListener(onItemClickListener);
                    break;

                default:
                    break;
            }
        }
    };

    private void requestGroupList() {
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String spId = MapUtil.getString(userInfo, "spId");
        String memberId = MapUtil.getString(userInfo, "memberId");

        Map<String, String> urlData = UrlData.getUrlData();
        String subjectGroupUrl = MapUtil.getString(urlData, "SUB_DEPARTMENT");

        JSONObject contentJson = new JSONObject();
        contentJson.put("businessType", isolationId);
        contentJson.put("groupId", rootGroupId);
        contentJson.put("memberId", memberId);
        // Unlike the root request, this one asks with needMember "true" and isApp "1".
        contentJson.put("needMember", "true");
        contentJson.put("spId", spId);
        contentJson.put("isApp", "1");
        contentJson.put("view", "true");
        HttpAsyncTask task = TaskFactory.createTask(subjectGroupHandler, subjectGroupUrl, contentJson.toJSONString());
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler subjectGroupHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {

            Map<String, Object> groupPermissionMap = (Map<String, Object>) msg.obj;
            String errorCode = MapUtil.getString(groupPermissionMap, "errcode");
            if ("200".equals(errorCode)) {
                List<Map<String, String>> mStructList = MapUtil.getList(groupPermissionMap, "data");
                if (!mStructList.isEmpty()) {
                    List<Map<String, String>> mSubDepartments = ObjectFactory.newArrayList();
                    // Maps the server keys id, name, parentId and permission onto the deptId,
                    // deptName, parentId and permission keys that ContactsDB and the adapter use.
                    for (Map<String, String> mDeptMap : mStructList) {
                        Map<String, String> dealMap = ObjectFactory.newHashMap();
                        dealMap.put("deptId", MapUtil.getString(mDeptMap, "id"));
                        dealMap.put("deptName", MapUtil.getString(mDeptMap, "name"));
                        dealMap.put("parentId", MapUtil.getString(mDeptMap, "parentId"));
                        dealMap.put("permission", MapUtil.getString(mDeptMap, "permission"));
                        mSubDepartments.add(dealMap);
                    }
                    ContactsDB.getInstance(mContext).saveDepartment(mSubDepartments);
                    // The fresh rows are always saved, but groupList is replaced only if it is
                    // still empty. A list already shown from the cache is not swapped out.
                    if (groupList.isEmpty()) {
                        groupList = mSubDepartments;
                        refreshContacts.sendEmptyMessage(2);
                    }
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;

                case R.id.create_group_chat:
                    // In add-member mode (a non-zero mGroupId or a non-empty mTargetId), it sets
                    // result code 3 with an empty Intent and creates no chat here.
                    if (mGroupId != 0) {
                        setResult(3, new Intent());
                    } else if (!"".equals(mTargetId)) {
                        setResult(3, new Intent());
                    } else {
                        // For a new chat, one selected contact opens a single chat and two or more
                        // create a group. With zero selected, nothing is created, but the screen
                        // still finishes.
                        List<Map<String, String>> selectContacts = ContactSelectManager.getInstance().getSelectContactList();
                        if (selectContacts.size() == 1) {
                            createSinalChat(selectContacts);
                        } else if (selectContacts.size() > 1) {
                            createGroupChat(selectContacts);
                        }
                    }
                    // Finishes right away, even while createGroupChat's callbacks are still
                    // pending. Those callbacks start ChatActivity through mContext later.
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.contact_group_list:
                    // Passes the clicked department's map to GroupSelectActivity as launch data.
                    // Selections made there are picked up by onResume on return.
                    IntentUtil.startActivity(mContext, GroupSelectActivity.class, groupList.get(position));
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // groupAdapter is null until the first bind, so nothing updates before the list loads. For
        // example, 3 selected contacts give the complete string followed by "(3)", and the button
        // is enabled.
        if (this.groupAdapter != null) {
            this.groupAdapter.notifyDataSetChanged();
            int allCount = ContactSelectManager.getInstance().getContactSelectCount();
            String selectComplete = mContext.getResources().getString(R.string.complete);
            if (allCount != 0) {
                createChat.setText(selectComplete + "(" + allCount + ")");
                createChat.setEnabled(true);
            } else {
                createChat.setText(selectComplete);
                createChat.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection and member lists so the next launch starts empty.
        ContactSelectManager.getInstance().clearSelected();
        ContactSelectManager.getInstance().clearGroupMembers();
    }

    private void createGroupChat(final List<Map<String, String>> selectContacts) {
        // Creates the group with an empty name and description. The new groupId arrives in the
        // callback.
        JMessageClient.createGroup("", "", new CreateGroupCallback() {
            public void gotResult(int responseCode, String responseMsg, final long groupId) {
                if (responseCode == 0) {
                    if (selectContacts.size() > 1) {
                        final List<String> selectMemberIds = ObjectFactory.newArrayList();
                        for (Map map : selectContacts) {
                            selectMemberIds.add(MapUtil.getString(map, "memberId"));
                        }
                        // Clears the selection only after the member ids are copied into
                        // selectMemberIds, which the callbacks below still use.
                        ContactSelectManager.getInstance().clearSelected();
                        JMessageClient.addGroupMembers(groupId, selectMemberIds, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                if (responseCode == 0) {
                                    // Passes the member count as the added ids plus one. For
                                    // example, 3 selected contacts give a membersCount of 4.
                                    createGroup(groupId, selectMemberIds.size() + 1);
                                }
                                else if (responseCode == 810007) {
                                    ToastUtil.shortToast(mContext, "不能添加自己");
                                }else {
                                    ToastUtil.shortToast(mContext, "添加失败");
                                }
                            }
                        });
                    }
                } else {
                    ToastUtil.shortToast(mContext, responseMsg);
                }
            }
        });
    }


    /**
     * Only the first selected contact's memberId and name are used.
     */
    private void createSinalChat(List<Map<String, String>> selectContacts) {
        Map<String, String> selectContact = selectContacts.get(0);
        Intent intent = new Intent(this, ChatActivity.class);

        String memberId = MapUtil.getString(selectContact, "memberId");
        String username = MapUtil.getString(selectContact, "name");
        UserInfoManager.getInstance().getUserInfo();

        intent.putExtra("targetId", memberId);
        intent.putExtra("conv_title", username);
        intent.putExtra("targetAppKey", MainApp.getApp().getJushTargetKey());

        Conversation conv = JMessageClient.getSingleConversation(memberId);
        // If no local conversation exists yet, it creates one and announces it with a
        // createConversation event on EventBus. createGroup does the same for groups.
        if (conv == null) {
            conv = Conversation.createSingleConversation(memberId);
            EventBus.getDefault().post(new Event.Builder()
                    .setType(EventType.createConversation)
                    .setConversation(conv)
                    .build());
        }
        startActivity(intent);
    }

    private void createGroup(final long groupId, int groupMembersSize) {

        Conversation groupConversation = JMessageClient.getGroupConversation(groupId);
        if (groupConversation == null) {
            groupConversation = Conversation.createGroupConversation(groupId);
            EventBus.getDefault().post(new Event.Builder()
                    .setType(EventType.createConversation)
                    .setConversation(groupConversation)
                    .build());
        }
        Intent intent = new Intent();
        intent.putExtra("fromGroup", true);
        // The title comes from the local group conversation, which may have just been created.
        intent.putExtra("conv_title", groupConversation.getTitle());
        intent.putExtra("membersCount", groupMembersSize);
        intent.putExtra("groupId", groupId);
        intent.setClass(mContext, ChatActivity.class);
        mContext.startActivity(intent);
        // Also finishes here, because this runs later in the callback chain after the click
        // handler's own finish.
        finish();
    }
}
