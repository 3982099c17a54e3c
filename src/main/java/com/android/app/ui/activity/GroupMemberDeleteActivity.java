/*
 * Shows the members of one chat group in a list so that some of them can be picked for removal,
 * and tells the caller when the pick is confirmed. initView wires the back and confirm controls
 * and leaves confirm disabled. initData then reads the group id from the launch intent, looks up
 * that group's conversation through JMessageClient and hands its member list to the adapter.
 * refreshDeleteMember reads the picked users from the shared ContactSelectManager singleton, not
 * from this screen, so whatever changes that selection must call it to keep the confirm label and
 * enabled state in step. Confirming only sets a result code with an empty intent.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

import com.android.app.manager.ContactSelectManager;
import com.android.app.ui.adapter.GroupMemberDeleteAdapter;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;
import java.util.Map;

/** === 删除群成员界面 === */
public class GroupMemberDeleteActivity extends MyBaseActivity {

    /** === 日志标签 === */
    private static final String TAG = "GroupMemberDeleteActivity";

    /** === 上下文变量 === */
    private Context mContext;

    /** === 群主信息,群成员信息 === */
    private long mGroupId = 0;
    private ListView contactGroupList;
    private TextView delGroupMember;
    private GroupMemberDeleteAdapter groupAdapter;

    /** === 初始化布局 === */
    @Override
    public int getRootViewId() {
        return R.layout.p_group_member_del;
    }

    /** === 初始化View控件 === */
    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = GroupMemberDeleteActivity.this;
        rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        delGroupMember = (TextView) rootView.findViewById(R.id.del_group_member);
        // Stays disabled until refreshDeleteMember finds at least one picked user.
        delGroupMember.setEnabled(false);
        delGroupMember.setOnClickListener(onClickListener);
        contactGroupList = (ListView) rootView.findViewById(R.id.group_member_list);
        contactGroupList.setVisibility(View.VISIBLE);
        contactGroupList.setDividerHeight(0);
        setBackColor(mContext, rootView.findViewById(R.id.ll_title_bar));
    }

    /** === 初始化数据 === */
    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Map<String, Object> dataMap = (Map<String, Object>) IntentUtil.getData(intent);
        mGroupId = MapUtil.getLong(dataMap, "groupId");
        // The conversation's target is cast to GroupInfo, so the id must belong to a group
        // conversation; the member list shown comes from that GroupInfo.
        Conversation conv = JMessageClient.getGroupConversation(mGroupId);
        GroupInfo mGroupInfo = (GroupInfo) conv.getTargetInfo();
        List<UserInfo> mMemberInfoList = mGroupInfo.getGroupMembers();
        groupAdapter = new GroupMemberDeleteAdapter(mContext, mMemberInfoList, displayMetrics);
        contactGroupList.setAdapter(groupAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** === 重新显示已经选中的人数 === */
    public void refreshDeleteMember() {
        String selectComplete = mContext.getResources().getString(R.string.complete);
        List<UserInfo> selectDelMember = ContactSelectManager.getInstance().getSelectUserInfos();
        // With three picked users and a complete string of "X", the label becomes "X(3)" and the
        // button is enabled; with none, the count is dropped and the button is disabled.
        if (selectDelMember.size() != 0) {
            delGroupMember.setText(selectComplete + "(" + selectDelMember.size() + ")");
            delGroupMember.setEnabled(true);
        } else {
            delGroupMember.setText(selectComplete);
            delGroupMember.setEnabled(false);
        }
    }

    /** === View监听器 === */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_layout:
                    GroupMemberDeleteActivity.this.finish();
                    break;
                case R.id.del_group_member:
                    // The result code is 0x04 and the intent carries no extras, so the caller must
                    // match on this code and fetch the picked users from ContactSelectManager
                    // itself.
                    setResult(0x04, new Intent());
                    GroupMemberDeleteActivity.this.finish();
                    break;
                default:break;
            }
        }
    };

}
