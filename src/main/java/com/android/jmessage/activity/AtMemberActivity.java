/*
 * Lets the user pick a group member to @-mention. initData loads the group's members from the
 * JMessage conversation named in the intent and drops the current user. A search action filters
 * members by display name or pinyin into a second list. Every exit calls setResult(100) with a
 * "name" extra and updates ContactSelectManager's at-user: "" and null on cancel, "所有人" and null
 * for everyone, or the nickname and the UserInfo for one member.
 */
package com.android.jmessage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

import com.android.app.manager.ContactSelectManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.adapter.GroupMemberAtAdapter;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;
import java.util.Map;

public class AtMemberActivity extends MyBaseActivity {

    /**
     * The full list and the search list take turns being visible; back and search toggle between
     * them.
     */
    private ListView groupContactList;
    private ListView groupContactSearchList;
    private GroupMemberAtAdapter groupContactAdapter;
    private GroupMemberAtAdapter groupContactSearchAdapter;
    private Context mContext;
    private Map<String, Object> groupDetail;
    /**
     * The group's members minus the current user; both adapters draw from it.
     */
    private List<UserInfo> mMemberInfoList;
    private View searchBackground;
    private EditText searchKeyword;

    @Override
    public int getRootViewId() {
        return R.layout.p_at_member;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        this.mContext = this;
        groupContactList = (ListView) rootView.findViewById(R.id.at_member_list);
        groupContactSearchList = (ListView) rootView.findViewById(R.id.at_member_search_list);
        groupContactList.setDividerHeight(0);
        searchBackground = rootView.findViewById(R.id.search_background);
        searchBackground.setOnClickListener(onClickListener);
        searchKeyword = (EditText) rootView.findViewById(R.id.et_search_keyword);
        searchKeyword.setOnEditorActionListener(onEditorActionListener);
        rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.at_all).setOnClickListener(onClickListener);
        groupContactList.setOnItemClickListener(onItemClickListener);

        setBackColor(mContext,(RelativeLayout) rootView.findViewById(R.id.rl_title_layout));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The intent data is expected to be a map holding "groupId".
        groupDetail = (Map<String, Object>) IntentUtil.getData(getIntent());
        long groupId = MapUtil.getLong(groupDetail, "groupId");
        Conversation conv = JMessageClient.getGroupConversation(groupId);
        GroupInfo mGroupInfo = (GroupInfo) conv.getTargetInfo();
        mMemberInfoList = mGroupInfo.getGroupMembers();

        // 从成员列表中去掉当前用户
        String MemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        UserInfo meUser = null;
        // The match is kept and removed after the loop, since removing inside a for-each would
        // throw ConcurrentModificationException.
        for (UserInfo userInfo : mMemberInfoList) {
            if (userInfo.getUserName().equals(MemberId)) {
                meUser = userInfo;
                break;
            }
        }
        if (null != meUser) {
            mMemberInfoList.remove(meUser);
        }

        groupContactAdapter = new GroupMemberAtAdapter(mContext, mMemberInfoList, displayMetrics);
        groupContactList.setAdapter(groupContactAdapter);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View mView) {
            switch (mView.getId()) {

                case R.id.back_layout:
                    // In search mode the back control only leaves the search and clears the
                    // keyword; outside it, it cancels the picker.
                    if (groupContactSearchList.getVisibility() == View.VISIBLE) {
                        groupContactSearchList.setVisibility(View.GONE);
                        groupContactList.setVisibility(View.VISIBLE);
                        searchKeyword.setText("");
                    } else {
                        Intent mIntent = new Intent();
                        // An empty name tells the caller no one was chosen.
                        mIntent.putExtra("name", "");
                        setResult(100, mIntent);

                        // Clearing the stored member means the caller finds no specific user for a
                        // cancel.
                        ContactSelectManager.getInstance().setAtUserInfo(null);
                        finish();
                    }
                    break;


                case R.id.at_all:
                    Intent atAllIntent = new Intent();
                    atAllIntent.putExtra("name", "所有人");
                    setResult(100, atAllIntent);

                    ContactSelectManager.getInstance().setAtUserInfo(null);
                    finish();
                    break;
            }
        }
    };


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clicks on the full list do nothing here; a single member is returned through
            // setAtMember.
            switch (adapterView.getId()) {
                case R.id.at_member_list:
                    break;
            }
        }
    };


    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Only the search action is handled; other actions return false so default editor
            // handling continues.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                String keyWord = searchKeyword.getText().toString().trim();

                // A non-blank keyword enters search mode, while a blank one restores the full
                // list.
                if (keyWord.length() > 0) {
                    searchBackground.setVisibility(View.GONE);
                    groupContactSearchList.setVisibility(View.VISIBLE);
                    groupContactSearchList.setFocusableInTouchMode(true);
                    groupContactList.setVisibility(View.GONE);
                    String userName;
                    String pingying;

                    List<UserInfo> mFileMemberList;
                    mFileMemberList = ObjectFactory.newArrayList();
                    for (UserInfo user : mMemberInfoList) {
                        userName = user.getDisplayName();
                        pingying = StringUtil.cn2py(userName);
                        // Case-sensitive substring match on the display name or its cn2py
                        // conversion, so a keyword can be Chinese characters or pinyin letters.
                        if (userName.contains(keyWord) || pingying.contains(keyWord)) {
                            mFileMemberList.add(user);
                        }
                    }
                    // A fresh adapter is built for each search over the filtered copy, leaving
                    // mMemberInfoList intact.
                    groupContactSearchAdapter = new GroupMemberAtAdapter(mContext, mFileMemberList,
                            displayMetrics);
                    groupContactSearchList.setAdapter(groupContactSearchAdapter);
                } else {
                    groupContactSearchList.setVisibility(View.GONE);
                    groupContactList.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Asks the input method to show the soft keyboard for the given view.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always cancels the picker, even in search mode, unlike the
        // on-screen back control.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mIntent = new Intent();
            mIntent.putExtra("name", "");
            setResult(100, mIntent);

            ContactSelectManager.getInstance().setAtUserInfo(null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    public void setAtMember(UserInfo selectUser) {
        //返回群成员单例
        Intent mIntent = new Intent();
        // The returned name is the nickname, while search matches on the display name; the full
        // UserInfo goes to ContactSelectManager.
        mIntent.putExtra("name", selectUser.getNickname());
        setResult(100, mIntent);
        ContactSelectManager.getInstance().setAtUserInfo(selectUser);
        finish();
    }

}
