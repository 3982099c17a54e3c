/*
 * Lists the contacts currently picked in the shared ContactSelectManager selection, under a title
 * that shows how many there are. initView wires the back and confirm controls and leaves confirm
 * disabled. initData fills the title from the selection count and hands the picked contact maps to
 * MemberSelectedAdapter. refreshDeleteMember works out the confirm label from the selected
 * UserInfo list, which is separate from the contact maps shown here, and must be called whenever
 * that selection changes. Every finish, whether from back or confirm, plays the activity_close
 * animation with a fade-out.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.model.UserInfo;

import com.android.app.manager.ContactSelectManager;
import com.android.app.ui.adapter.MemberSelectedAdapter;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;
import java.util.Map;

/** === 已选成员界面 === */
public class MemberSelectedActivity extends MyBaseActivity {

    /** === 日志标签 === */
    private static final String TAG = "GroupMemberDeleteActivity";

    /** === 上下文变量 === */
    private Context mContext;

    /** === 群成员信息 === */
    private ListView contactGroupList;
    private TextView delGroupMember;
    private TextView memberSelectedTitle;

    /** === 初始化布局 === */
    @Override
    public int getRootViewId() {
        return R.layout.p_member_selected;
    }

    /** === 初始化View控件 === */
    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = MemberSelectedActivity.this;
        rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        delGroupMember = (TextView) rootView.findViewById(R.id.del_group_member);
        // Enabled only once refreshDeleteMember finds at least one selected user.
        delGroupMember.setEnabled(false);
        delGroupMember.setOnClickListener(onClickListener);
        contactGroupList = (ListView) rootView.findViewById(R.id.group_member_list);
        contactGroupList.setVisibility(View.VISIBLE);
        contactGroupList.setDividerHeight(0);
        memberSelectedTitle = (TextView) rootView.findViewById(R.id.member_selected_title);
        setBackColor(mContext, rootView.findViewById(R.id.ll_title_bar));
    }

    /** === 初始化数据 === */
    @Override
    public void initData(Bundle savedInstanceState) {
        int selectCount = ContactSelectManager.getInstance().getContactSelectCount();
        // The count is passed as a string into the member_select format; with four selected, the
        // format is filled with "4".
        String memberSelectInfo = getResources().getString(R.string.member_select, String.valueOf(selectCount));
        memberSelectedTitle.setText(memberSelectInfo);

        // Each map is one picked contact; the list is read once, when the screen opens.
        List<Map<String,String>> memberContactList = ContactSelectManager.getInstance().getSelectContactList();
        MemberSelectedAdapter memberSelectedAdapter = new MemberSelectedAdapter(mContext, memberContactList, displayMetrics);
        contactGroupList.setAdapter(memberSelectedAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** === 重新显示已经选中的人数 === */
    public void refreshDeleteMember() {
        String selectComplete = mContext.getResources().getString(R.string.complete);
        List<UserInfo> selectDelMember = ContactSelectManager.getInstance().getSelectUserInfos();
        // Two selected users give the complete text followed by "(2)" and enable the button; an
        // empty list shows the plain text and disables it.
        if (selectDelMember.size() != 0) {
            delGroupMember.setText(selectComplete + "(" + selectDelMember.size() + ")");
            delGroupMember.setEnabled(true);
        } else {
            delGroupMember.setText(selectComplete);
            delGroupMember.setEnabled(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish(), so this pair of animations replaces the default
        // closing transition.
        overridePendingTransition(R.anim.activity_close, android.R.anim.fade_out);
    }

    /** === View监听器 === */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_layout:
                    MemberSelectedActivity.this.finish();
                    break;
                case R.id.del_group_member:
                    // The result code is 0x04 with an empty intent; the caller must match on this
                    // code.
                    setResult(0x04, new Intent());
                    MemberSelectedActivity.this.finish();
                    break;
                default:break;
            }
        }
    };

}
