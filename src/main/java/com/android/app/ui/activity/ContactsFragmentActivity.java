/*
 * Hosts a stack of ContactsListFragment screens and turns the selected contacts into a chat.
 * initData reads the contacts type, chat type and optional group id from the intent map, then
 * pushes the first fragment. Fragments report navigation through onData, which records the current
 * and previous pId and name so that the next addFragmentToStack tags its fragment with pId. Back
 * pops one fragment, or finishes at the root. finishSelected branches on mChatType and selection
 * size to open a single chat, create a group, or add members to an existing group, each path
 * ending in ChatActivity through JMessageClient callbacks.
 */
package com.android.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.api.BasicCallback;

import com.android.app.ui.fragment.ContactsListFragment;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.activity.ChatActivity;
import com.android.jmessage.entity.Event;
import com.android.jmessage.entity.EventType;
import com.android.jmessage.utils.ToastUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/***
 * 人员选择,单聊以会话类型选择,群聊多选
 */
public class ContactsFragmentActivity extends MyBaseActivity implements
        ContactsListFragment.OnDataListener {

    /**
     * pId is null until onData is called, so the first fragment is added with a null tag.
     */
    private String pId;
    private String mName;
    /**
     * Previous pId, used to find the fragment to resume after a pop.
     */
    private String lastPid;
    private int mContactsType;
    private int mChatType;
    /**
     * Zero means no existing group was passed in.
     */
    private long mGroupId = 0;

    /**
     * Each entry is a contact map read through the "memberId" and "name" keys; this class only
     * reads the list and never adds to it.
     */
    public List<Map<String, Object>> mSelectedContactsList = new ArrayList<Map<String, Object>>();

    @Override
    public int getRootViewId() {
        return R.layout.activity_contacts_lists;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle arg0) {
        Map<String, Object> intentDataMap = (Map<String, Object>) IntentUtil
                .getData(getIntent());
        mContactsType = MapUtil.getInt(intentDataMap, "contacts_type");
        mChatType = MapUtil.getInt(intentDataMap, "chat_type");
        // Without the key, mGroupId stays 0, which makes chat type 18 create a new group.
        boolean hasGroupId = intentDataMap.containsKey("add_friend_group_id");
        if (hasGroupId) {
            mGroupId = MapUtil.getLong(intentDataMap, "add_friend_group_id");
        } else {
            mGroupId = 0;
        }
        addFragmentToStack();

    }

    /**
     * With more than one back stack entry one fragment is popped; at the root entry the activity
     * finishes instead.
     */
    public void popFragmentFromStack() {
        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(onBackStackChangedListener);
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();

        } else {
            this.finish();

        }
    }

    public void addFragmentToStack() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is tagged with the current pId so the back stack listener can later find it
        // by that tag.
        ft.add(R.id.layout_fragment_container, ContactsListFragment.newInstance(
                pId, mContactsType, mName), pId);
        ft.addToBackStack(null);
        // Commits even after state has been saved, at the cost that the transaction may be lost if
        // the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        popFragmentFromStack();

    }

    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        // After a pop, the fragment tagged with lastPid has its onResume called directly.
        public void onBackStackChanged() {
            // pop frament call back
            Fragment addFragment = getSupportFragmentManager()
                    .findFragmentByTag(lastPid);
            if (addFragment != null) {
                addFragment.onResume();// 这里的pop back调用
            }
        }

    };

    @Override
    public void onData(String pId, String path) {
        lastPid = this.pId;
        this.pId = pId;
        mName = path;
    }

    public void finishSelected() {
        createChat();
    }

    /***
     * 创建会话或添加群成员
     */
    private void createChat() {
        // More than 200 selected contacts shows a toast and creates nothing; exactly 200 is
        // allowed.
        if (mSelectedContactsList.size() > 200) {
            UIUtils.showToast(this, getString(R.string.group_is_larger));
            return;
        }

        // Chat type 17 with exactly one selection opens a single chat; any other count, zero
        // included, goes to createGroupChat.
        if (mChatType == 17) {
            if (mSelectedContactsList.size() == 1) {
                createSingleChat();
            } else {
                createGroupChat();
            }
        }
        // Chat type 18 adds members to the passed group when its id is nonzero; otherwise it
        // creates a new group with them.
        if (mChatType == 18) {
            if (mGroupId != 0) {
                addMembers(getSelectedMemberIds());
            } else {
                addMembersAndCreateGroup((getSelectedMemberIds()));
            }

        }

    }

    private void createSingleChat() {

        Intent intent = new Intent(this, ChatActivity.class);

        // Only the first selected contact is used.
        Map<String, Object> contactsInfoMap = mSelectedContactsList.get(0);
        String memberId = MapUtil.getString(contactsInfoMap,
                "memberId");
        String username = MapUtil.getString(contactsInfoMap,
                "name");
        intent.putExtra("targetId", memberId);
        intent.putExtra("conv_title", username);

        // An existing conversation is reused; only a newly created one is announced on the
        // EventBus.
        Conversation conv = JMessageClient.getSingleConversation(memberId);
        if (conv == null) {
            conv = Conversation.createSingleConversation(memberId);
            EventBus.getDefault().post(
                    new Event.Builder().setType(EventType.createConversation)
                            .setConversation(conv).build());
        }
        startActivity(intent);

    }

    /***
     * 创建群聊
     */
    private void createGroupChat() {
        // The group is created with an empty name and description.
        JMessageClient.createGroup("", "", new CreateGroupCallback() {
            @Override
            public void gotResult(int status, String desc, final long groupId) {
                if (status == 0) {
                    // Members are added only when more than one contact is selected.
                    if (mSelectedContactsList.size() > 1) {
                        final List<String> selectedMemberIds = getSelectedMemberIds();
                        JMessageClient.addGroupMembers(groupId,
                                selectedMemberIds, new BasicCallback() {
                                    @Override
                                    public void gotResult(int status,
                                                          String desc) {
                                        if (status == 0) {
                                            // membersCount is the selection size plus one; for
                                            // example, 3 selected gives 4.
                                            createGroup(groupId,
                                                    selectedMemberIds.size() + 1);

                                        } else if (status == 810007) {
                                            ToastUtil.shortToast(mContext,
                                                    "不能添加自己");

                                        } else {
                                            ToastUtil.shortToast(mContext,
                                                    "添加失败");

                                        }
                                    }
                                });
                    }
                } else {
                    ToastUtil.shortToast(mContext, desc);

                }
            }
        });
    }

    /**
     * Builds a list of memberId values in selection order.
     */
    private List<String> getSelectedMemberIds() {
        List<String> memberIds = new ArrayList<String>();
        for (int i = 0; i < mSelectedContactsList.size(); i++) {
            String memberId = MapUtil.getString(mSelectedContactsList.get(i),
                    "memberId");
            memberIds.add(memberId);
        }
        return memberIds;
    }

    private void createGroup(long groupId, int membersCount) {
        Conversation conv = JMessageClient.getGroupConversation(groupId);
        if (conv == null) {
            conv = Conversation.createGroupConversation(groupId);
            EventBus.getDefault().post(
                    new Event.Builder().setType(EventType.createConversation)
                            .setConversation(conv).build());
        }
        Intent intent = new Intent();
        intent.putExtra("fromGroup", true);
        // The intent takes its title from the conversation, whether reused or newly created.
        intent.putExtra("conv_title", conv.getTitle());
        intent.putExtra("membersCount", membersCount);
        intent.putExtra("groupId", groupId);
        intent.setClass(mContext, ChatActivity.class);
        mContext.startActivity(intent);
        // Closes the picker once the group chat is launched.
        ContactsFragmentActivity.this.finish();
    }

    private void addMembers(final List<String> list) {
        // Adds the members to the group id taken from the intent.
        JMessageClient.addGroupMembers(mGroupId, list, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                Log.d("debug", "gotResult: status = " + status + ",desc = "
                        + desc);
                if (status == 0) {
                    ToastUtil.shortToast(mContext, "添加成功");
                    startChatActivity();

                } else {
                    ToastUtil.shortToast(mContext, "添加失败");

                }
            }
        });
    }

    /**
     * CLEAR_TOP plus SINGLE_TOP brings back an existing ChatActivity in the task rather than
     * stacking a new one; no extras are set and this activity is not finished.
     */
    private void startChatActivity() {

        Intent intent = new Intent(this, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

    }

    /**
     * Unlike createGroupChat, this always adds the members and always creates a new conversation
     * without checking for an existing one.
     */
    private void addMembersAndCreateGroup(final List<String> list) {
        JMessageClient.createGroup("", "", new CreateGroupCallback() {
            @Override
            public void gotResult(int status, String desc, final long groupId) {
                if (status == 0) {
                    JMessageClient.addGroupMembers(groupId, list,
                            new BasicCallback() {
                                @Override
                                public void gotResult(int status, String desc) {
                                    if (status == 0) {
                                        Conversation conv = Conversation
                                                .createGroupConversation(groupId);
                                        EventBus.getDefault()
                                                .post(
                                                        new Event.Builder()
                                                                .setType(
                                                                        EventType.createConversation)
                                                                .setConversation(
                                                                        conv)
                                                                .build());
                                        startChatActivity(groupId,
                                                conv.getTitle(), list.size());
                                    } else {
                                        ToastUtil
                                                .shortToast(mContext,
                                                        "创建群组时添加成员失败");

                                    }
                                }
                            });
                } else {
                    ToastUtil.shortToast(mContext, "创建群组失败");

                }
            }
        });

    }

    private void startChatActivity(long groupId, String groupName, int memberNum) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromGroup", true);
        // One is added to memberNum here; for example, a list of 2 gives a membersCount of 3.
        intent.putExtra("membersCount", memberNum + 1);
        intent.putExtra("groupId", groupId);
        intent.putExtra("conv_title", groupName);
        intent.setClass(this, ChatActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returning true consumes the back key, so back goes through popFragmentFromStack instead of
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            popFragmentFromStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The three getters return the values initData read from the intent.
     */
    public long getGroupId() {
        return mGroupId;
    }

    public int getChatType() {
        return mChatType;
    }

    public int getContactsType() {
        return mContactsType;
    }
}
