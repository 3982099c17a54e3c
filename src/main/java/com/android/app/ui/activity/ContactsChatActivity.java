/*
 * Runs a multi-select contact picker on top of BaseContactsActivity. A department ("GROUP") row
 * opens a nested instance of this same screen. A member ("MEMBER") row is toggled in the app-wide
 * MainApp.mSelectedContactsList, which every instance reads and writes, so a selection made on one
 * screen is still there after moving between departments. handleIntentData records where the
 * picker came from, the chat type and any target group. When the complete button is pressed,
 * finishSelected opens the remind screen, hands the selection to EventProcessor, or goes through
 * createChat. createChat opens a single chat, creates a group, or adds members to a group through
 * JMessageClient, and then starts ChatActivity.
 */
package com.android.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.api.BasicCallback;

import com.android.app.event.EventProcessor;
import com.android.app.ui.adapter.ContactsChatAdapter;
import com.android.custom.MainApp;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.activity.ChatActivity;
import com.android.jmessage.entity.Event;
import com.android.jmessage.entity.EventType;
import com.android.jmessage.utils.ToastUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Function  : 群消息选人列表界面<br>
 * module    : 聊天选人界面<br>
 */
public class ContactsChatActivity extends BaseContactsActivity {

    private static final String TAG = "ContactsChatActivity";
    
    /**
     * Intent extras this screen was opened with. doItemClick rewrites "pId" and
     * "add_friend_group_id" in this same map and passes it to the nested screen, so "from" and
     * "chat_type" carry down every department level.
     */
    private Map<String, Object> receiveMap;
    
    /**
     * Set when "from" is "fromRemind". finishSelected then goes to SendRemindActivity instead of
     * creating a chat.
     */
    private boolean isFromRemind = false;
    
    /**
     * Set when "from" is "fromWebview". finishSelected then passes the selection to EventProcessor
     * and clears it.
     */
    private boolean isFromWebView = false;
    
    /**
     * Read from "chat_type". createChat acts only on 17 (single chat for one contact, new group
     * for more) and on 18 (add to a group). Any other value does nothing on completion.
     */
    private int chatType;
    
    /**
     * Zero means no existing group. A nonzero value from "add_friend_group_id" makes type 18 call
     * addMembers instead of creating a group, and it is also given to the list adapter.
     */
    private long groupId = 0;
    
    /**
     * 群操作类型
     */
    public enum GroupEditType {

        CREATE("create"),
        EDIT("edit");

        private final String value;

        private GroupEditType(String groupType) {
            this.value = groupType;
        }

        public String getValue() {
            return value;
        }
    }
    
    @Override
    protected void initDiffView(View rootView) {
        // Shows the shared selection size against the 200 limit that createChat enforces. For
        // example, three picked members give "(3/200)".
        contactsTitleView.setText("(" + MainApp.mSelectedContactsList.size() + "/200)");
        contactsListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        searchContactsListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        rightFirstTxtView.setVisibility(View.VISIBLE);
        rightFirstTxtView.setText(R.string.complete);
        // Starts disabled even when the shared list already holds members. Only a member toggle in
        // doItemClick re-enables it, once the list is non-empty.
        rightFirstTxtView.setEnabled(false);

        setContactsChatListener();
    }

    @Override
    protected void handleIntentData(Map<String, Object> map) {
        receiveMap = map;
        // A missing map is replaced with an empty one, so the put and remove calls in doItemClick
        // cannot hit null.
        if (receiveMap == null) {
            receiveMap = ObjectFactory.newHashMap();
        }
        pId = MapUtil.getString(receiveMap, "pId");
        chatType = MapUtil.getInt(receiveMap, "chat_type");
        // Without the key, groupId is reset to 0 explicitly, so this screen counts as having no
        // target group.
        boolean containsKey = receiveMap.containsKey("add_friend_group_id");
        if (containsKey) {
            groupId = MapUtil.getLong(receiveMap, "add_friend_group_id");
        } else groupId = 0;
        String isFrom = MapUtil.getString(receiveMap, "from");
        // Each flag is only ever set to true, never cleared. If "from" matches neither value, both
        // stay false and finishing falls through to createChat.
        if ("fromRemind".equals(isFrom)) {
            isFromRemind = true;
        }
        else if ("fromWebview".equals(isFrom)) {
            isFromWebView = true;
        }
    }

    @Override
    public List<String> getSelectedList() {
        // Collects the "memberId" of every shared selection, skipping entries whose id is null or
        // empty. setSelectedItemState uses it to decide which rows stay checked.
        List<String> list = new ArrayList<String>();
        for (Map<String, String> map : MainApp.mSelectedContactsList) {
            String memberid = MapUtil.getString(map, "memberId");
            if (!TextUtils.isEmpty(memberid)) {
                list.add(memberid);
            }
        }
        return list;
    }
    
    @Override
    public void updateUI(List<Map<String, Object>> contactsList, int curPage) {
        // Appends each incoming page to contactDataList instead of replacing it, so a second page
        // of 20 after a first page of 20 leaves 40 rows.
        contactDataList.addAll(contactsList);
        if (contactAdapter == null) {
            contactAdapter = new ContactsChatAdapter(mContext, contactDataList, R.layout.item_contacts_chat_list_view,
                    AbsListView.CHOICE_MODE_MULTIPLE);
            ((ContactsChatAdapter) contactAdapter).setGroupId(groupId);
            contactsListView.setAdapter(contactAdapter);
        }
        else {
            contactAdapter.setDataList(contactDataList);
        }
        // Runs after every page so that newly loaded rows do not show as checked when their member
        // is absent from the shared selection.
        setSelectedItemState();
    }
    
    protected void setSelectedItemState() {
        for (int i = 0; i < contactDataList.size(); i++) {
            Map<String, Object> map = contactDataList.get(i);
            // A row whose memberId is missing from the shared selection is unchecked at list
            // position i + 1, one more than its index in contactDataList. Rows already in the
            // selection are left as they are.
            if (!getSelectedList().contains(MapUtil.getString(map, "memberId"))) {
                contactsListView.setItemChecked(i + 1, false);
            }
        }
    }

    @Override
    public void updateSearchUI(List<Map<String, Object>> searchList) {
        searchContactDataList.addAll(searchList);
        if (searchContactAdapter == null) {
            // The first search adapter is built from this call's searchList. Later calls pass the
            // accumulated searchContactDataList through setDataList.
            searchContactAdapter = new ContactsChatAdapter(mContext, searchList, R.layout.item_contacts_chat_list_view,
                    AbsListView.CHOICE_MODE_MULTIPLE);
            searchContactsListView.setAdapter(searchContactAdapter);
        }
        else {
            searchContactAdapter.setDataList(searchContactDataList);
        }
        refreshSearchContactsSelectedItem();
    }
    
    private void setContactsChatListener() {
        rightFirstTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelected();
            }
        });

        rightSecondTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view is cast to Checkable, so the item layout's root must implement it
                // or a ClassCastException is thrown. In CHOICE_MODE_MULTIPLE, ListView toggles the
                // check state before this listener runs.
                doItemClick(parent, (Checkable) view, position, id);
            }
        });

        searchContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doItemClick(parent, (Checkable) view, position, id);
            }
        });
    }

    private void doItemClick(AdapterView<?> parent, Checkable view, int position, long id) {
        @SuppressWarnings("unchecked")
        Map<String, String> dataMap = (Map<String, String>) parent.getItemAtPosition(position);
        String type = MapUtil.getString(dataMap, "type");
        // A department row clears any active search and replaces "pId" with the department's "id".
        // It then opens another ContactsChatActivity with the same receiveMap, so the flags and
        // groupId go with it.
        if ("GROUP".equals(type)) {
            cancelSearchContact();
            receiveMap.remove("pId");
            String pid = MapUtil.getString(dataMap, "id");
            receiveMap.put("pId", pid);
            receiveMap.put("add_friend_group_id", groupId);
            IntentUtil.startActivity(mContext, ContactsChatActivity.class, receiveMap);
        } else if ("MEMBER".equals(type)) {
            // Holds the state after the tap, because the list has already toggled it. A tap that
            // checks the row adds the row map and a tap that unchecks it removes the map.
            boolean checked = view.isChecked();
            if (checked) {
                MainApp.mSelectedContactsList.add(dataMap);
            } else {
                // remove matches by Map.equals, so an equal row map loaded on another screen is
                // removed as well.
                MainApp.mSelectedContactsList.remove(dataMap);
            }
            // The button and the counter follow the shared list size on every toggle. An empty
            // selection disables completion again.
            rightFirstTxtView.setEnabled(MainApp.mSelectedContactsList.size() > 0);
            contactsTitleView.setText("(" + MainApp.mSelectedContactsList.size() + "/200)");
            Log.d(TAG, "finish : ==== " + getSelectedContacts());
        }
    }

    /**
     * Gathers the "name" of each selected contact, in selection order, for the debug log in
     * doItemClick only.
     */
    private List<String> getSelectedContacts() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < MainApp.mSelectedContactsList.size(); i++) {
            list.add(MapUtil.getString(MainApp.mSelectedContactsList.get(i), "name"));
        }
        return list;
    }
    
    /**
     * 选择完成处理
     */
    private void finishSelected() {
        //TODO 根据不同的界面，执行进入不同的界面
        if (isFromRemind) {
            // Unlike the web view path, the shared selection is not cleared before leaving.
            IntentUtil.startActivity(mContext, SendRemindActivity.class);
            finish();
        }
        else if (isFromWebView) {
            //TODO 点击回调
            List<Map<String, String>> contactListToJS = ObjectFactory.newLinkedList();
            for (Map<String, String> contactItem : contactListToJS) {
                Map<String, String> item = ObjectFactory.newHashMap();
                item.put("name", MapUtil.getString(contactItem, "name"));
                item.put("gender", MapUtil.getString(contactItem, "gender"));
                item.put("mobile", MapUtil.getString(contactItem, "mobile"));
                item.put("avatar", MapUtil.getString(contactItem, "avatar"));
                item.put("email", MapUtil.getString(contactItem, "email"));
            }
            // Hands the whole shared selection list to EventProcessor under a content-select
            // action. Clearing comes only afterwards, so the picker is empty the next time it
            // opens.
            EventProcessor.getInstance(mContext).addAction("umsapp://data/contact-select",
                    MainApp.mSelectedContactsList, mContext);
            MainApp.mSelectedContactsList.clear();
            finish();
        }
        else {
            createChat();
        }
    }
    
    /**
     * 创建聊天
     */
    private void createChat() {
        // More than 200 selections only shows a toast and stays on this screen. Exactly 200 is
        // allowed.
        if (MainApp.mSelectedContactsList.size() > 200) {
            UIUtils.showToast(this, getString(R.string.group_is_larger));
        }
        else {
            // With exactly one selection, type 17 opens a single chat. With any other count it
            // goes through createGroupChat.
            if (chatType == 17) {
                if (MainApp.mSelectedContactsList.size() == 1) {
                    createSingleChat();
                }
                else {
                    createGroupChat();
                }
            }
            // This is a separate check, not an else branch. Type 18 adds members to groupId when
            // one was supplied, or creates a group first when groupId is 0.
            if (chatType == 18) {
                if (groupId != 0) {
                    // 添加成员到一个已经拥有的群中
                    addMembers(getSelectedMemberIds());
                }
                else {
                    // 创建一个群，然后添加成员
                    addMembersAndCreateGroup(getSelectedMemberIds());
                }
            }
        }
    }

    private void addMembersAndCreateGroup(final List<String> list) {
        // Creates a group with an empty name and description, and adds the members only after
        // creation returns status 0. The callback's groupId shadows the field. On success it
        // builds the group conversation, posts a createConversation event and opens the chat.
        // Either failure only shows a toast.
        JMessageClient.createGroup("", "", new CreateGroupCallback() {
            @Override
            public void gotResult(int status, String desc, final long groupId) {
                if (status == 0) {
                    // 成功
                    JMessageClient.addGroupMembers(groupId, list, new BasicCallback() {
                        @Override
                        public void gotResult(int status, String desc) {
                            if (status == 0) {
                                Conversation conv = Conversation.createGroupConversation(groupId);
                                EventBus.getDefault().post(
                                        new Event.Builder().setType(EventType.createConversation).setConversation(conv)
                                                .build());
                                // The count passed on is one more than the members added inside
                                // startChatActivity. Adding 3 members gives "membersCount" 4.
                                startChatActivity(groupId, conv.getTitle(), list.size());
                            }
                            else {
                                ToastUtil.shortToast(mContext, "创建群组时添加成员失败");
                            }
                        }
                    });
                }
                else {
                    // 失败
                    ToastUtil.shortToast(mContext, "创建群组失败");
                }
            }
        });
    }

    /**
     * Opens the group chat with FLAG_ACTIVITY_CLEAR_TOP and the group extras, then finishes this
     * picker.
     */
    private void startChatActivity(long groupId, String groupName, int member) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromGroup", true);
        intent.putExtra("membersCount", member + 1);
        intent.putExtra("groupId", groupId);
        intent.putExtra("conv_title", groupName);
        intent.setClass(this, ChatActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 添加成员到群
     */
    private void addMembers(final List<String> members) {
        // Uses the groupId field that came from "add_friend_group_id", not a newly created group.
        JMessageClient.addGroupMembers(groupId, members, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                Log.d(TAG, "gotResult: status = " + status + ",desc = " + desc);
                if (status == 0) {
                    ToastUtil.shortToast(mContext, "添加成功");
                    startChatActivity();
                }
                else {
                    ToastUtil.shortToast(mContext, "添加失败");
                }
            }
        });
    }

    /**
     * 添加成员成功后跳转到群聊界面，并清除其上的界面
     */
    private void startChatActivity() {
        // Carries no extras. With CLEAR_TOP plus SINGLE_TOP, a ChatActivity already in the task is
        // brought forward and gets the intent through onNewIntent. Every activity above it, this
        // picker included, is finished.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 创建单聊
     */
    private void createSingleChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        // Reads the first entry, which is the only one because createChat calls this only when the
        // selection size is 1.
        Map<String, String> contactsInfoMap = MainApp.mSelectedContactsList.get(0);
        String memberId = MapUtil.getString(contactsInfoMap, "memberId");
        String username = MapUtil.getString(contactsInfoMap, "name");
        intent.putExtra("targetId", memberId);
        intent.putExtra("conv_title", username);
        // Reuses an existing conversation with this member. Only when there is none does it create
        // one and post createConversation. The chat opens in both cases, and this screen is not
        // finished.
        Conversation conv = JMessageClient.getSingleConversation(memberId);
        if (conv == null) {
            conv = Conversation.createSingleConversation(memberId);
            EventBus.getDefault().post(new Event.Builder().setType(EventType.createConversation)
                    .setConversation(conv).build());
        }
        startActivity(intent);
    }

    /**
     * 创建群聊
     */
    private void createGroupChat() {
        // Creates an unnamed group. On a non-zero code it shows the server's message. On success
        // it adds the selected ids, and code 810007 gets its own toast message.
        JMessageClient.createGroup("", "", new CreateGroupCallback() {
            @Override
            public void gotResult(int responseCode, String responseMsg, final long groupId) {
                if (responseCode == 0) {
                    if (MainApp.mSelectedContactsList.size() > 1) {
                        final List<String> selectedMemberIds = getSelectedMemberIds();
                        JMessageClient.addGroupMembers(groupId, selectedMemberIds, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                if (responseCode == 0) {
                                    // Passes the added id count plus one, so 4 selected members
                                    // give 5.
                                    createGroup(groupId, selectedMemberIds.size() + 1);
                                }
                                else if (responseCode == 810007) {
                                    ToastUtil.shortToast(mContext, "不能添加自己");
                                }
                                else {
                                    ToastUtil.shortToast(mContext, "添加失败");
                                }
                            }
                        });
                    }
                }
                else {
                    ToastUtil.shortToast(mContext, responseMsg);
                }
            }
        });
    }

    /**
     * 获取所有选人列表成员
     */
    private List<String> getSelectedMemberIds() {
        // Unlike getSelectedList, this keeps null or empty ids and keeps selection order, so the
        // list is exactly as long as the shared selection.
        List<String> memberIds = new ArrayList<String>();
        for (int i = 0; i < MainApp.mSelectedContactsList.size(); i++) {
            String memberId = MapUtil.getString(MainApp.mSelectedContactsList.get(i), "memberId");
            memberIds.add(memberId);
        }
        return memberIds;
    }

    /**
     * Reuses an existing conversation for the group, or creates one and announces it on the
     * EventBus. The conversation's title becomes the chat title, and this picker is finished once
     * the chat is started.
     */
    private void createGroup(final long groupId, final int groupMembersSize) {
        Conversation groupConversation = JMessageClient.getGroupConversation(groupId);
        if (groupConversation == null) {
            groupConversation = Conversation.createGroupConversation(groupId);
            EventBus.getDefault().post(
                    new Event.Builder().setType(EventType.createConversation).setConversation(groupConversation)
                            .build());
        }
        Intent intent = new Intent();
        intent.putExtra("fromGroup", true);
        intent.putExtra("conv_title", groupConversation.getTitle());
        intent.putExtra("membersCount", groupMembersSize);
        intent.putExtra("groupId", groupId);
        intent.setClass(mContext, ChatActivity.class);
        mContext.startActivity(intent);
        finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A nested picker may have changed the shared selection while this one was paused, so the
        // counter is recomputed on return.
        contactsTitleView.setText("(" + MainApp.mSelectedContactsList.size() + "/200)");
    }

}
