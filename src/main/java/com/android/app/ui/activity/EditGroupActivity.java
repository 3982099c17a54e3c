/*
 * Shows and edits the settings of one chat room: its name, its member grid, the pin and
 * do-not-disturb switches, and a delete or leave button. initData takes the room map from the
 * intent and GetRoomInfoTask loads the cached detail and members from the local database, while
 * onResume asks the server for fresh detail through queryRoomDetail. On success roomInfoHandler
 * starts SaveRoomDetailTask, which rewrites the local detail and member rows and fills
 * remoteContactList. Both tasks end by posting GROUPCONTACTREF to refreshGroup, which rebuilds the
 * grid from the shared fields roomInfoMap, createId, isTop, noDisturb and isGroup. Switch, rename
 * and delete actions send HTTP requests whose handlers update the local database and the screen.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.GroupContactAdapter;
import com.android.app.ui.view.MyGridView;
import com.android.app.ui.view.SlidButton;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置群组信息类
 */
public class EditGroupActivity extends MyBaseActivity {

    /**
     * Set to the activity itself in initView; used for the database singletons, toasts and
     * resource lookups.
     */
    private Context mContext;

    /**
     * Local store for room detail, room member rows and chat rows, written from the UI thread and
     * from the doInBackground methods of both AsyncTasks.
     */
    private MyDataBase myDataBase;

    private ContactsDB contactsDb;

    /**
     * 群信息标题
     */
    private TextView groupChatTitle;

    /**
     * 删除群组按钮
     */
    private Button delGroupButton;

    /**
     * 群名称
     */
    private TextView groupName;

    /**
     * 修改群名称布局
     */
    private RelativeLayout editGroupName;

    /**
     * 置顶开关
     */
    private SlidButton singleTopSwitch;

    /**
     * 消息免打扰开关
     */
    private SlidButton noDisturbSwitch;

    /**
     * 群聊设置界面
     */
    private ScrollView groupEditMain;

    /**
     * 群聊人员列表
     */
    private MyGridView groupContactGrid;

    /**
     * Text field in the rename panel; editRoomName holds the name shown when the panel was opened,
     * or the name last sent, so editGroupName can skip unchanged names.
     */
    private EditText updateGroupEdit;
    private String editRoomName;

    /**
     * 群聊人员列表适配器
     */
    private GroupContactAdapter groupContactAdapter;

    /**
     * 删除本地群聊信息的Handler返回码
     */
    private final int delGroupSuccess = 1;

    /**
     * 修改群聊信息的返回码
     */
    private final int changeGroupSuccess = 2;

    /**
     * 刷新群聊界面Handler返回码
     */
    private final int GROUPCONTACTREF = 1;

    /**
     * 是否是创建者
     */
    private boolean isCreate = false;

    /**
     * 是否是群组
     */
    private boolean isGroup = false;

    /**
     * 群聊详情数据
     */
    private Map<String, Object> groupDetail;

    /**
     * 是否置顶
     */
    private String isTop = "0";

    /**
     * 是否消息免打扰
     */
    private String noDisturb = "1";

    /**
     * 群聊详细数据
     */
    private Map<String, String> roomInfoMap;

    /**
     * Members from the last server response, filled by SaveRoomDetailTask with the creator at
     * index 0; refreshGroup copies it over contactList only when it is non-empty, so the cached
     * members stay when the server list is empty.
     */
    private List<Map<String, String>> remoteContactList;

    /**
     * 群创建者id
     */
    private String createId;

    /**
     * 群成员列表
     */
    private List<Map<String, String>> contactList;

    /**
     * Layout resource that supplies the views looked up in initView.
     */
    @Override
    public int getRootViewId() {
        return R.layout.p_edit_group;
    }

    /**
     * Binds the views and wires the listeners: every click goes through onClickListener, switched
     * on view id, and both switches share onChangedListener.
     */
    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        this.mContext = this;
        myDataBase = MyDataBase.getInstance(mContext);
        contactsDb = ContactsDB.getInstance(mContext);
        groupChatTitle = (TextView) rootView.findViewById(R.id.group_edit_title);
        delGroupButton = (Button) rootView.findViewById(R.id.delgroup);
        groupName = (TextView) rootView.findViewById(R.id.group_name);
        editGroupName = (RelativeLayout) rootView.findViewById(R.id.edit_group_name);

        singleTopSwitch = (SlidButton) rootView.findViewById(R.id.single_top_switch);
        noDisturbSwitch = (SlidButton) rootView.findViewById(R.id.no_disturb_switch);
        groupEditMain = (ScrollView) rootView.findViewById(R.id.group_edit_main);
        groupContactGrid = (MyGridView) rootView.findViewById(R.id.group_contact_grid);
        updateGroupEdit = (EditText) rootView.findViewById(R.id.update_group_edit);

        rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
        // The delete branch of onClickListener sets this back to false on the first tap, so
        // repeated taps do not send the request twice.
        delGroupButton.setClickable(true);
        delGroupButton.setOnClickListener(onClickListener);
        groupEditMain.setOnClickListener(onClickListener);
        rootView.findViewById(R.id.group_name_layout).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.change_groupname_btn).setOnClickListener(onClickListener);
        groupContactGrid.setOnItemClickListener(onItemClickListener);
        singleTopSwitch.SetOnChangedListener(onChangedListener);
        noDisturbSwitch.SetOnChangedListener(onChangedListener);
        setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.group_edit_top), (TextView) rootView.findViewById(R.id.group_edit_title));
    }

    /**
     * groupDetail must carry roomId, and roomType for the group check. Both lists are created
     * before GetRoomInfoTask starts, because that task appends to contactList.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        groupDetail = (Map<String, Object>) IntentUtil.getData(getIntent());
        contactList = ObjectFactory.newArrayList();
        remoteContactList = ObjectFactory.newArrayList();

        // Reads the local cache off the UI thread; the server request from onResume runs at the
        // same time, so either result can arrive first, and each ends in a refresh.
        new GetRoomInfoTask().execute();
    }

    /**
     * Reloads from the server each time the screen returns, for example after member changes made
     * in CreateGroupChatActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 获取群聊详细数据
        queryRoomDetail();
    }

    /**
     * Same behavior as the back_layout click: while the rename panel is open, back closes the
     * panel and restores the settings and grid instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        // 当修改群名称的时候点击返回键请求让群名称编辑框消失
        if (editGroupName.getVisibility() == View.VISIBLE) {
            // 相应的UI效果
            editGroupName.setVisibility(View.GONE);
            groupEditMain.setVisibility(View.VISIBLE);
            groupContactGrid.setVisibility(View.VISIBLE);
            groupChatTitle.setText(R.string.chat_detail);
            hideKeyBoard();
        } else {
            finish();
        }
    }

    // 点击事件用OnClickListener回调
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        // One listener for every clickable view, dispatched on view id.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // 返回按钮
                case R.id.back_layout:
                    if (editGroupName.getVisibility() == View.VISIBLE) {
                        // 相应的UI效果
                        editGroupName.setVisibility(View.GONE);
                        groupEditMain.setVisibility(View.VISIBLE);
                        groupContactGrid.setVisibility(View.VISIBLE);
                        groupChatTitle.setText(R.string.chat_detail);
                        hideKeyBoard();
                    } else {
                        finish();
                    }
                    break;

                // 非gridview区域点击隐藏按钮删除操作
                case R.id.group_edit_main:
                    hindContactDelIcon();
                    break;
                // Opens the rename panel: hides the settings and grid, fills the edit field with
                // the current name and records it in editRoomName for the unchanged-name check.
                case R.id.group_name_layout:
                    editGroupName.setVisibility(RelativeLayout.VISIBLE);
                    groupEditMain.setVisibility(RelativeLayout.GONE);
                    groupContactGrid.setVisibility(View.GONE);
                    String roomName = groupName.getText().toString();
                    updateGroupEdit.setText(roomName);
                    editRoomName = roomName;
                    groupChatTitle.setText(R.string.change_group_name);
                    break;

                // 删除群聊按钮
                case R.id.delgroup:
                    // The creator deletes the whole room through delGroup; any other member leaves
                    // by removing their own memberId. Both response handlers clear the same local
                    // rows on success.
                    delGroupButton.setClickable(false);
                    if (isCreate) {
                        delGroup();
                    } else {
                        String myMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
                        // 删除群成员
                        delMemberForGroup(myMemberId);
                    }
                    break;

                // 修改群名称
                case R.id.change_groupname_btn:
                    // Validates the text and sends a request only when the name changed; see
                    // editGroupName.
                    editGroupName();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开关切换动作事件监听
     */
    private SlidButton.OnChangedListener onChangedListener = new SlidButton.OnChangedListener() {

        // Each toggle updates its field, sends the set or unset request, and writes the flag to
        // the local database at once without waiting for the server. Example: turning the pin
        // switch on sets isTop to "1", calls setRoomTop and stores "1" for this roomId.
        @Override
        public void OnChanged(View view, boolean checkState) {
            String roomId = MapUtil.getString(groupDetail, "roomId");
            switch (view.getId()) {

                // 置顶开关
                case R.id.single_top_switch:
                    if (checkState) {
                        isTop = "1";
                        setRoomTop();
                    } else {
                        isTop = "0";
                        unsetRoomTop();
                    }
                    // The local flag is what GetRoomInfoTask reads back as is_top on the next
                    // load.
                    myDataBase.updateRoomTop(isTop, roomId);
                    break;

                // 消息免打扰开关
                case R.id.no_disturb_switch:
                    if (checkState) {
                        noDisturb = "1";
                        setRoomSilent();
                    } else {
                        noDisturb = "0";
                        unsetRoomSilent();
                    }
                    myDataBase.updateRoomNoDisturb(noDisturb, roomId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置群组置顶HANDLER
     */
    private BaseHttpHandler setTopHandler = new BaseHttpHandler() {
        // The response is not used; the flag was already stored by onChangedListener.
        @Override
        public void onMessageHandle(Message msg) {
        }

    };

    /**
     * 取消群组置顶HANDLER
     */
    private BaseHttpHandler unsetTopHandler = new BaseHttpHandler() {
        // The response map is cast, but nothing further is done with it.
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, String> unsetTopMap = (Map<String, String>) (msg.obj);

        }
    };

    /**
     * 设置群组消息免打扰返回HANDLER
     */
    private BaseHttpHandler setSilentHandler = new BaseHttpHandler() {
        // The response is not used; no_disturb was already stored by onChangedListener.
        @Override
        public void onMessageHandle(Message msg) {
        }

    };

    /**
     * 取消群组消息免打扰返回HANDLER
     */
    private BaseHttpHandler unsetSilentHandler = new BaseHttpHandler() {
        // The response is not used; no_disturb was already stored by onChangedListener.
        @Override
        public void onMessageHandle(Message msg) {
        }

    };

    /**
     * 获取群聊信息HANDLER
     */
    private BaseHttpHandler roomInfoHandler = new BaseHttpHandler() {

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }

        // Replaces the roomInfoMap field with the server response, which refreshGroup later reads
        // for name and creator. errcode "0" means success: isGroup is then taken from the server's
        // roomType and the name is shown. Any other code shows errmsg as a toast.
        @Override
        protected void onMessageHandle(Message msg) {
            roomInfoMap = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(roomInfoMap, "errcode");
            // 获取数据成功
            if ("0".equals(returnCode)) {
                String roomType = MapUtil.getString(roomInfoMap, "roomType");
                if ("group".equals(roomType)) {
                    isGroup = true;
                } else {
                    isGroup = false;
                }
                String roomName = MapUtil.getString(roomInfoMap, "name");
                groupName.setText(roomName);
                // The database work runs in the background, and its onPostExecute posts the
                // refresh.
                new SaveRoomDetailTask(roomInfoMap).execute();
            } else {
                String message = MapUtil.getString(roomInfoMap, "errmsg");
                UIUtils.showToast(mContext, message);
            }
        }
    };

    /**
     * GroupTitle设置标题
     */
    public void setEditGroupTitle() {

    }

    /**
     * 获取用户企业简介详情HANDLER
     */
    private BaseHttpHandler userEnterpriseHandler = new BaseHttpHandler() {

        // Turns one member's profile response into a grid entry tagged with this roomId, puts it
        // first when it is the creator and last otherwise, saves it locally and posts a refresh.
        // createId must already be set by an earlier load.
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> addCollectMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(addCollectMap, "errcode");
            if ("0".equals(returnCode)) {
                Map<String, String> newGroupData = ObjectFactory.newHashMap();

                String userName = MapUtil.getString(addCollectMap, "name");
                String userIcon = MapUtil.getString(addCollectMap, "icon");
                String memberId = MapUtil.getString(addCollectMap, "memberId");

                newGroupData.put("roomId", MapUtil.getString(groupDetail, "roomId"));
                newGroupData.put("memberId", memberId);
                newGroupData.put("name", userName);
                newGroupData.put("icon", userIcon);
                // Creator first, matching the order SaveRoomDetailTask and refreshGroup keep.
                if (createId.equals(memberId)) {
                    contactList.add(0, newGroupData);
                } else {
                    contactList.add(newGroupData);
                }
                myDataBase.saveRoomContact(newGroupData);
                refreshGroup.sendEmptyMessage(GROUPCONTACTREF);
            } else {
                String message = MapUtil.getString(addCollectMap, "errmsg");
                UIUtils.showToast(mContext, message);
            }
        }
    };

    /**
     * 删除群成员返回HANDLER
     */
    private MyBaseHttpHandler delGroupMemberHandler = new MyBaseHttpHandler() {

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }

        // Response to leaving the room. On errcode "0" it deletes this room's chats, member rows
        // and detail row locally, returns delGroupSuccess to the caller and closes the screen.
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> delMemberMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(delMemberMap, "errcode");
            // 删除群聊信息成功
            if ("0".equals(returnCode)) {
                String roomId = MapUtil.getString(groupDetail, "roomId");
                myDataBase.deleteChatInGroup(roomId);
                myDataBase.deleteRoomContact(roomId);
                myDataBase.delRoomDetail(roomId);
                setResult(delGroupSuccess);
                finish();
            } else {
                String message = MapUtil.getString(delMemberMap, "errmsg");
                UIUtils.showToast(mContext, message);
            }
        }
    };

    /**
     * 删除群聊返回HANDLER
     */
    private BaseHttpHandler delGroupHandler = new BaseHttpHandler() {

        // Response to the creator deleting the room; on success it does the same local cleanup and
        // returns the same result code as leaving.
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> addCollectMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(addCollectMap, "errcode");
            if ("0".equals(returnCode)) {
                // 删除群聊信息成功
                String roomId = MapUtil.getString(groupDetail, "roomId");
                myDataBase.deleteChatInGroup(roomId);
                myDataBase.deleteRoomContact(roomId);
                myDataBase.delRoomDetail(roomId);
                setResult(delGroupSuccess);
                finish();
            } else {
                String message = MapUtil.getString(addCollectMap, "errmsg");
                UIUtils.showToast(mContext, message);
            }
        }
    };

    /**
     * Returns the map held by the activity, the one read from the intent in initData.
     */
    public Map<String, Object> getGroupDetail() {
        return groupDetail;
    }

    /**
     * 刷新Hander
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshGroup = new Handler() {
        // Main redraw step, run on the main thread's looper for every GROUPCONTACTREF message: it
        // merges the members, sets the creator flag, the button text, the name row, the switches
        // and the creator-first order, then updates the adapter.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // 若群聊已经有数据，更新数据
                case GROUPCONTACTREF:

                    // Before the server list arrives, contactList keeps the cached members added
                    // by GetRoomInfoTask.
                    if (!remoteContactList.isEmpty()) {
                        contactList.clear();
                        contactList.addAll(remoteContactList);
                    }
                    String roomName = MapUtil.getString(roomInfoMap, "name");
                    groupName.setText(roomName);
                    // 获取群创建者
                    createId = MapUtil.getString(roomInfoMap, "creator");
                    String myMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
                    // 若是群创建者
                    if (createId.equals(myMemberId)) {
                        isCreate = true;
                        // 修改按钮文字
                        String delAndExist = getResources().getString(R.string.delete_and_exit);
                        delGroupButton.setText(delAndExist);
                    }
                    // 若不是群创建者
                    else {
                        isCreate = false;
                        String exist = getResources().getString(R.string.update_force_no);
                        delGroupButton.setText(exist);
                    }
                    // 若不是群组没有群名称栏
                    if (!isGroup) {
                        RelativeLayout groupNameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);
                        groupNameLayout.setVisibility(View.GONE);
                        // 删除群聊按钮不可见
                        delGroupButton.setVisibility(View.INVISIBLE);
                    } else {
                        RelativeLayout groupNameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);
                        groupNameLayout.setVisibility(View.VISIBLE);
                    }
                    // 设置开关
                    if ("1".equals(isTop)) {
                        singleTopSwitch.setCheck(true);
                    } else {
                        singleTopSwitch.setCheck(false);
                    }
                    // 设置开关
                    if ("1".equals(noDisturb)) {
                        noDisturbSwitch.setCheck(true);
                    } else {
                        noDisturbSwitch.setCheck(false);
                    }

                    // 获取创建群组的成员以及成员位置
                    Map<String, String> memberCreator = null;

                    // Finds the creator's entry and moves it to index 0; with members [A, B, C]
                    // and creator C the list becomes [C, A, B].
                    for (Map<String, String> mMemberData : contactList) {
                        String memberId = MapUtil.getString(mMemberData, "memberId");
                        if (createId.equals(memberId)) {
                            memberCreator = mMemberData;
                        }
                    }
                    // 若创建群组的成员存在
                    if (memberCreator != null && memberCreator.size() > 0) {
                        contactList.remove(memberCreator);
                        contactList.add(0, memberCreator);
                    }

                    // The adapter is built once around contactList; later refreshes pass in the
                    // list and flags again and redraw.
                    if (groupContactAdapter == null) {
                        groupContactAdapter = new GroupContactAdapter(mContext, contactList, isCreate, isGroup, groupEditMain);
                        groupContactGrid.setAdapter(groupContactAdapter);
                    } else {
                        groupContactAdapter.setContactData(contactList);
                        groupContactAdapter.setIsCreate(isCreate);
                        groupContactAdapter.setIsGroup(isGroup);
                        groupContactAdapter.notifyDataSetChanged();
                    }
                    // After any refresh the caller receives changeGroupSuccess, unless a later
                    // delete or leave sets delGroupSuccess.
                    setResult(changeGroupSuccess);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * gridview选择监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // Positions are counted from the end of the adapter. For a creator of a group, the
        // second-to-last cell opens the add-member screen and the last cell toggles the delete
        // icons; everyone else gets only the last cell, as add. Example: with 6 adapter items, a
        // creator's tap at 4 adds and at 5 toggles.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            // 若是群主
            if (isCreate && isGroup) {
                // 若点击是添加群聊事件
                if (position == groupContactAdapter.getCount() - 2) {
                    // Opens CreateGroupChatActivity in EDIT mode with the current members and the
                    // room map; onResume reloads the room when that screen returns.
                    Map<String, Object> propertyMap = ObjectFactory.newHashMap();
                    propertyMap.put("grouptype", "1");
                    propertyMap.put("createGroupType", CreateGroupChatActivity.GroupEditType.EDIT.getValue());
                    propertyMap.put("data", contactList);
                    // 传递群详情数据过去
                    propertyMap.put("group", groupDetail);
                    IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, propertyMap);
                } else if (position == groupContactAdapter.getCount() - 1) {
                    // 删除操作
                    if (groupContactAdapter.getDelIconVisibile()) {
                        groupContactAdapter.setDelIconVisibile(false);
                    }
                    // 删除Icon显示
                    else {
                        groupContactAdapter.setDelIconVisibile(true);
                    }
                    groupContactAdapter.notifyDataSetChanged();
                }
            }
            // 若是群成员
            else {
                // 若点击是添加群聊事件
                if (position == groupContactAdapter.getCount() - 1) {
                    // Members who are not the creator get the same add-member screen and arguments
                    // as the creator's branch.
                    Map<String, Object> propertyMap = ObjectFactory.newHashMap();
                    propertyMap.put("grouptype", "1");
                    propertyMap.put("createGroupType", CreateGroupChatActivity.GroupEditType.EDIT.getValue());
                    propertyMap.put("data", contactList);
                    // 传递群详情数据过去
                    propertyMap.put("group", groupDetail);
                    IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, propertyMap);
                }
            }
        }
    };

    /**
     * 设置群组置顶
     */
    private void setRoomTop() {
        // Request pattern shared by the calls below: put roomId in the parameters, look up the
        // endpoint in UrlData by its key, bind a task to the response handler and run it through
        // HttpController.
        String roomId = MapUtil.getString(groupDetail, "roomId");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("roomId", roomId);
        String setTopURL = MapUtil.getString(UrlData.getUrlData(), "api_0027");
        HttpAsyncTask task = TaskFactory.createTask(setTopHandler, setTopURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * 取消群组置顶
     */
    private void unsetRoomTop() {
        // Same request as setRoomTop, sent to a different endpoint and answered by
        // unsetTopHandler.
        String roomId = MapUtil.getString(groupDetail, "roomId");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("roomId", roomId);
        String unsetTopURL = (String) UrlData.getUrlData().get("api_0028");
        HttpAsyncTask task = TaskFactory.createTask(unsetTopHandler, unsetTopURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * 设置群组消息免打扰
     */
    private void setRoomSilent() {
        // Takes roomId from roomInfoMap, which holds the loaded detail, not from groupDetail.
        String roomId = MapUtil.getString(roomInfoMap, "roomId");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("roomId", roomId);
        String setTopURL = MapUtil.getString(UrlData.getUrlData(), "api_0045");
        HttpAsyncTask task = TaskFactory.createTask(setSilentHandler, setTopURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * 取消群组消息免打扰
     */
    private void unsetRoomSilent() {
        // Mirrors setRoomSilent, with a different endpoint and unsetSilentHandler.
        String roomId = MapUtil.getString(roomInfoMap, "roomId");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("roomId", roomId);
        String unsetTopURL = (String) UrlData.getUrlData().get("api_0046");
        HttpAsyncTask task = TaskFactory.createTask(unsetSilentHandler, unsetTopURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * 查询群消息详情
     */
    private void queryRoomDetail() {
        // Sends the room id with the current user's memberId and corpId; roomInfoHandler handles
        // the reply.
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("roomId", MapUtil.getString(groupDetail, "roomId"));
        paramsMap.put("memberId", MapUtil.getString(userInfo, "memberId"));
        paramsMap.put("corpId", MapUtil.getString(userInfo, "corpId"));
        String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0033");
        HttpAsyncTask task = TaskFactory.createTask(roomInfoHandler, delGroupMemberURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * 获取用户企业简介详情
     */
    private void getUrerEnterpriseInfo(String memberId) {
        // Asks for one member's profile within the current user's corpId; userEnterpriseHandler
        // adds the result to the grid.
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("memberId", memberId);
        paramsMap.put("corpId", MapUtil.getString(userInfo, "corpId"));
        String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0016");
        HttpAsyncTask task = TaskFactory.createTask(userEnterpriseHandler, delGroupMemberURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * 删除群聊成员
     */
    private void delMemberForGroup(String userId) {
        // The members parameter is a JSON array string holding one id, so leaving as id 42 sends
        // ["42"].
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("roomId", MapUtil.getString(groupDetail, "roomId"));
        List<Object> userIds = ObjectFactory.newArrayList();
        userIds.add(userId);
        paramsMap.put("members", new JSONArray(userIds).toJSONString());
        String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0032");
        HttpAsyncTask task = TaskFactory.createTask(delGroupMemberHandler, delGroupMemberURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * 删除群聊以及成员
     */
    private void delGroup() {
        // Only the roomId is sent; delGroupHandler does the local cleanup.
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("roomId", MapUtil.getString(groupDetail, "roomId"));
        String delGroupURL = MapUtil.getString(UrlData.getUrlData(), "api_0030");
        HttpAsyncTask task = TaskFactory.createTask(delGroupHandler, delGroupURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * 修改群名称
     */
    private void editGroupName() {

        // Three cases. Empty text shows a toast. Text equal to editRoomName closes the panel
        // without a request. Changed text is sent to the server, and editGroupNameHandler closes
        // the panel on success. Example: panel opened on "Team": submitting "Team" sends nothing,
        // while "Team A" sends name "Team A".
        if (!"".equals(updateGroupEdit.getText().toString())) {
            if (editRoomName.equals(updateGroupEdit.getText().toString())) {
                groupName.setText(editRoomName);
                setResult(changeGroupSuccess);
                groupChatTitle.setText(R.string.chat_detail);
                // The save button sits in the panel, so the panel is normally visible here;
                // otherwise the screen closes.
                if (editGroupName.getVisibility() == View.VISIBLE) {
                    editGroupName.setVisibility(View.GONE);
                    groupEditMain.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            } else {
                // Recorded before the response arrives, so the next submit compares against this
                // text.
                editRoomName = updateGroupEdit.getText().toString();
                Map<String, String> paramsMap = ObjectFactory.newHashMap();
                paramsMap.put("roomId", MapUtil.getString(groupDetail, "roomId"));
                paramsMap.put("name", updateGroupEdit.getText().toString());
                String editGroupNameURL = (String) UrlData.getUrlData().get("api_0026");
                HttpAsyncTask task = TaskFactory.createTask(editGroupNameHandler, editGroupNameURL, paramsMap);
                HttpController.getInstance().execute(task);
            }
        } else {
            String nullTip = getResources().getString(R.string.group_name_null_tip);
            UIUtils.showToast(mContext, nullTip);
        }
        // Runs in every case, including when the panel stays open after an empty name.
        groupContactGrid.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏删除按钮
     */
    private void hindContactDelIcon() {
        // The adapter exists only after the first refresh, so taps before then do nothing.
        if (groupContactAdapter != null) {
            if (groupContactAdapter.getDelIconVisibile()) {
                groupContactAdapter.setDelIconVisibile(false);
            }
            groupContactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rename response. Success shows a toast, saves the text still in the edit field as the room
     * name locally, shows it, returns changeGroupSuccess and closes the panel. Failure shows a
     * fixed toast and leaves the panel open.
     */
    private MyBaseHttpHandler editGroupNameHandler = new MyBaseHttpHandler() {

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }

        @Override
        protected void onMessageHandle(Message msg) {
            super.onMessageHandle(msg);
            Map<String, Object> editGroupNameRetMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(editGroupNameRetMap, "errcode");
            if ("0".equals(returnCode)) {
                String changeSuccess = mContext.getResources().getString(R.string.change_groupname_success);
                UIUtils.showToast(mContext, changeSuccess);
                // 修改群名称成功
                String mGroupName = updateGroupEdit.getText().toString();
                // 更新群聊天记录表
                String roomId = MapUtil.getString(groupDetail, "roomId");
                MyDataBase.getInstance(mContext).updateRoomName(mGroupName, roomId);
                groupName.setText(mGroupName);
                setResult(changeGroupSuccess);
                groupChatTitle.setText(R.string.chat_detail);
                if (editGroupName.getVisibility() == View.VISIBLE) {
                    editGroupName.setVisibility(View.GONE);
                    groupEditMain.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
            // 修改群名称失败
            else {
                String changeFail = mContext.getResources().getString(R.string.change_groupname_fail);
                UIUtils.showToast(mContext, changeFail);
            }
        }
    };

    /**
     * 保存房间详情异步任务
     */
    private class SaveRoomDetailTask extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the server response passed in; it shadows the activity's roomInfoMap field of the
         * same name.
         */
        private Map<String, String> roomInfoMap;

        public SaveRoomDetailTask(Map<String, String> roomInfoMap) {
            this.roomInfoMap = roomInfoMap;
        }

        /**
         * Builds the local detail row from the server map: a status equal to the ROOM_TOP value
         * gives is_top "1", anything else "0", and the outer isTop is set to match so the refresh
         * shows it. It also sets createId. It then replaces this room's member rows and refills
         * remoteContactList.
         */
        @Override
        protected Void doInBackground(Void... objects) {
            // 群聊详细
            Map<String, String> detailMap = ObjectFactory.newHashMap();
            String roomId = MapUtil.getString(roomInfoMap, "roomId");
            String roomName = MapUtil.getString(roomInfoMap, "name");
            String roomIcon = MapUtil.getString(roomInfoMap, "icon");
            createId = MapUtil.getString(roomInfoMap, "creator");
            String roomStatus = MapUtil.getString(roomInfoMap, "status");
            if (BaseChatActivity.RoomState.ROOM_TOP.getValue().equals(roomStatus)) {
                detailMap.put("is_top", "1");
                isTop = "1";
            } else {
                detailMap.put("is_top", "0");
                isTop = "0";
            }
            detailMap.put("roomId", roomId);
            detailMap.put("icon", roomIcon);
            detailMap.put("name", roomName);
            // Current time in milliseconds, stored as text.
            detailMap.put("sentTime", System.currentTimeMillis() + "");
            detailMap.put("creator", createId);
            // The server map is not read for this flag; the current local value is kept.
            detailMap.put("no_disturb", noDisturb);
            // 更新群聊详细数据
            myDataBase.saveRoomDetail(detailMap);

            // 群成员列表
            List<Map<String, String>> memberList = MapUtil.getList(roomInfoMap, "members");
            remoteContactList.clear();
            // Old rows are deleted before the new ones are saved, so members no longer in the room
            // are removed locally.
            myDataBase.deleteRoomContact(roomId);
            for (Map<String, String> mMemberData : memberList) {
                String userIcon = MapUtil.getString(mMemberData, "icon");
                String memberId = MapUtil.getString(mMemberData, "memberId");
                mMemberData.put("roomId", roomId);
                mMemberData.put("avatar", userIcon);

                // Creator at index 0; each member also gets roomId and an avatar key copied from
                // icon before it is saved.
                if (createId.equals(memberId)) {
                    remoteContactList.add(0, mMemberData);
                } else {
                    remoteContactList.add(mMemberData);
                }
                myDataBase.saveRoomContact(mMemberData);
            }

            return null;
        }

        /**
         * Runs on the main thread after the database work and posts the refresh that redraws the
         * grid.
         */
        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            refreshGroup.sendEmptyMessage(GROUPCONTACTREF);
        }
    }


    /**
     * 获取群聊详细
     */
    private class GetRoomInfoTask extends AsyncTask<Void, Void, Void> {

        /**
         * Loads the cached detail into roomInfoMap, the stored is_top and no_disturb flags into
         * isTop and noDisturb, and the cached members into contactList, each with avatar copied
         * from icon. isGroup here comes from the intent's roomType; roomInfoHandler later sets it
         * from the server's value.
         */
        @Override
        protected Void doInBackground(Void... objects) {
            String roomId = MapUtil.getString(groupDetail, "roomId");
            roomInfoMap = myDataBase.getRoomDetail(roomId);
            isTop = MapUtil.getString(roomInfoMap, "is_top");
            noDisturb = MapUtil.getString(roomInfoMap, "no_disturb");
            List<Map<String, String>> tempContactList = myDataBase.getRoomContacts(roomId);
            for (Map<String, String> mMemberData : tempContactList) {
                String icon = MapUtil.getString(mMemberData, "icon");
                mMemberData.put("avatar", icon);
                contactList.add(mMemberData);
            }

            String roomType = MapUtil.getString(groupDetail, "roomType");
            if ("group".equals(roomType)) {
                isGroup = true;
            } else {
                isGroup = false;
            }
            return null;
        }

        /**
         * Posts the same refresh as SaveRoomDetailTask, so the cached data is shown before or
         * after the server data, whichever finishes first.
         */
        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            refreshGroup.sendEmptyMessage(GROUPCONTACTREF);
        }
    }
}
