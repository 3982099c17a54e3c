/*
 * Shows every contact in a checkable, indexed list so the user can pick people for a new chat, a
 * new group, more members for an existing group, a reminder's recipients or a selection handed
 * back to a web page. On start, two background tasks load the groups and the contacts from the
 * local database, then post messages to a main-thread handler that builds the adapters. Ticks are
 * kept in the static selectContactList, and members listed in cannotSelectContactList can never be
 * unticked. The finish button picks an outcome from the launch extras: it passes the list back,
 * posts it to the server, or sends it to the page.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.CreateGroupAdapter;
import com.android.app.ui.adapter.SelectContactGroupAdapter;
import com.android.app.ui.view.IndexableListView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.util.SortClass;
import com.android.custom.util.SortClassgroup;
import com.android.framework.util.IntentUtil;
import com.android.util.ActivityStack;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Screen flow: initView binds views and animations, initData reads the launch map and starts the
 * loaders, and the handler shows the results. Search, the group list and the main contact list
 * swap visibility in the same layout.
 */
public class CreateGroupChatActivity extends MyBaseActivity {

    private Context mContext;
    private MyDataBase mDataBase;
    private LinearLayout createGroupBack;
    private TextView createChatTitle;
    private TextView btnCreateGroup;
    private List<Map<String, String>> groupMemberList;
    /**
     * Its item positions match registerMemberList one to one, which contactItemClick relies on.
     */
    private IndexableListView contactsList;//所有联系人输出页面

    /**
     * Public and static, so it outlives this instance; refreshCount resets it to
     * selectContactList.size() on every call.
     */
    public static int selectCount = 0;//选中的联系人个数
    /**
     * Baseline set once in showContacts to the number of preselected members. In create and edit
     * mode the finish button is only enabled while selectCount is above it.
     */
    private int selectCountBefore = 0;//在点选前选中的联系人个数
    /**
     * Static and shared with both CreateGroupAdapter instances, which get this same list. initData
     * replaces it on each launch so that earlier picks are dropped.
     */
    public static List<Map<String, String>> selectContactList;//保存所有被选中的联系人集合
    /**
     * Locked entries: selectRemove and selectRemoveAll skip them, and contactItemClick ignores
     * taps on them.
     */
    public static List<Map<String, String>> cannotSelectContactList;//保存不能被选中的联系人集合

    // 搜索界面所需要的元素
    private EditText searchInput;// 搜索输入框
    /**
     * Shown instead of contactsList while the search box holds text (see afterTextChanged).
     */
    private ListView contactsSearchList;// 搜索输出结果集合
    private List<Map<String, String>> searchContactsList;// 搜索结果集合

    private View searchBackground;//搜索背景框
    private TextView tvContactsCount;
    private TextView cancelSearch;
    private RelativeLayout contactsTitleLayout;
    private RelativeLayout contactsLayout;
    /**
     * Left padding worked out by setSearchHintCenter; the focus listener puts it back when the box
     * loses focus.
     */
    private int searchPaddingLeft;
    /**
     * 控制搜索界面弹出弹回的动画
     */
    private TranslateAnimation mTitleAniOut;// 通讯录标题隐藏动画
    /**
     * Moves the title from one full height above back into place over 500 ms; mTitleAniOut does
     * the reverse over 2000 ms.
     */
    private TranslateAnimation mTitleAniIn;// 通讯录标题弹出动画
    /**
     * Both content animations start the list a tenth of its own height off position (below for
     * this one, above for mContactAniIn) and end at rest.
     */
    private TranslateAnimation mContactAniOut;// 通讯录内容弹出动画
    private TranslateAnimation mContactAniIn;// 通讯录内容隐藏动画
    //搜索结果
    private CreateGroupAdapter searchGroupAdapter;

    /**
     * Maps each group's deptId to the member list read for it by InitGroupTask.
     */
    public Map<String, Object> groupContactList;
    private SelectContactGroupAdapter groupAdapter;
    private List<Map<String, String>> groupList;
    private RelativeLayout groupClickLayout;
    // 通讯录
    private View contactDivideView;
    private ListView contactGroupList;
    /**
     * Message codes for refreshContacts: this one builds the contact list, and the next one builds
     * or refreshes the group list.
     */
    private final int TYPE_CREATEGROUP_REF = 1;//创建群组
    private final int TYPE_GROUP_REF = 2;//所有群组
    private DisplayMetrics displayMetrics;
    private CreateGroupAdapter createGroupAdapter;
    private List<Map<String, String>> registerMemberList;
    Cursor mCursor;
    /**
     * Launch data read from the intent. Keys used: "from", "createGroupType", "data" (preset
     * members) and "group" (room details when editing).
     */
    private Map<String, Object> propertyMap; //暂时存放点开“创建聊天”页面传来的信息
    private boolean isFromRemind = false;
    /**
     * Static, so initData clears it first; otherwise a web-view launch would leave it set for the
     * next ordinary launch.
     */
    public static boolean isFromWebView = false;

    @Override
    public int getRootViewId() {
        return R.layout.p_create_group;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;
        mDataBase = MyDataBase.getInstance(mContext);
        displayMetrics = new DisplayMetrics();
        // Fills displayMetrics before setSearchHintCenter, further down, reads widthPixels from
        // it.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        createGroupBack = (LinearLayout) rootView.findViewById(R.id.back_layout);
        createChatTitle = (TextView) rootView.findViewById(R.id.create_chat_title);
        contactsList = (IndexableListView) rootView
                .findViewById(R.id.create_group_list);
        btnCreateGroup = (TextView) rootView.findViewById(R.id.finish);

        createGroupBack.setOnClickListener(onClickListener);
        btnCreateGroup.setOnClickListener(onClickListener);
        contactsList.setFastScrollEnabled(true);

        // 搜索界面所需要的控件绑定
        searchInput = (EditText) rootView.findViewById(R.id.et_search_keyword);
        contactsSearchList = (ListView) rootView.findViewById(R.id.myListView_contactSearch);
        searchBackground = rootView.findViewById(R.id.search_background);
        searchBackground.setOnClickListener(onClickListener);
        groupClickLayout = (RelativeLayout) rootView.findViewById(R.id.group_click_layout);
        groupClickLayout.setOnClickListener(onClickListener);
        cancelSearch = (TextView) rootView.findViewById(R.id.cancel_search);
        // Lets the cancel label take focus, which lets the search box give focus up when the label
        // is touched.
        cancelSearch.setFocusableInTouchMode(true);

        contactsTitleLayout = (RelativeLayout) rootView
                .findViewById(R.id.top_layout);
        contactsLayout = (RelativeLayout) rootView
                .findViewById(R.id.main_tab_contacts);
        // Must come after searchInput is bound and the display metrics are read, because it reads
        // both.
        setSearchHintCenter();
        searchInput.addTextChangedListener(searchTextWatcher);
        // 根据输入框事件来进行动画
        searchInput.setOnFocusChangeListener(onFocusChangeListener);
        contactsTitleLayout.setOnClickListener(onClickListener);

        // The two title animations move on the Y axis only, in multiples of the title's own
        // height: 0 to -1 slides it up out of view, and -1 to 0 slides it back.
        mTitleAniOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mTitleAniIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mTitleAniOut.setDuration(2000);
        mTitleAniIn.setDuration(500);
        mContactAniOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mContactAniIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mContactAniOut.setDuration(500);
        mContactAniIn.setDuration(500);

        contactDivideView = rootView.findViewById(R.id.contact_divide_top);
        contactGroupList = (ListView) rootView.findViewById(R.id.contact_group_list);
        contactGroupList.setDividerHeight(0);

        //设置改变后的颜色
        setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.top_layout), createChatTitle);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The three flags come from "from": "fromRemind" sets isFromRemind, "fromWebview" sets
        // isFromWebView, and any other value leaves both false, which means create or edit mode.
        propertyMap = (Map<String, Object>) IntentUtil.getData(getIntent());
        String isFrom = MapUtil.getString(propertyMap, "from");
        isFromWebView = false;
        if ("fromRemind".equals(isFrom)) {
            isFromRemind = true;
        } else if ("fromWebview".equals(isFrom)) {
            isFromWebView = true;//当request传过来时为true，否则为false
        }

        // All four collections must exist before the tasks below run, because both tasks fill them
        // from a background thread.
        groupList = ObjectFactory.<Map<String, String>>newArrayList();
        groupContactList = ObjectFactory.<String, Object>newHashMap();
        cannotSelectContactList = ObjectFactory.<Map<String, String>>newArrayList();
        selectContactList = ObjectFactory.<Map<String, String>>newArrayList();   //每次进来都要创建，清除前面进来保存下的

        //初始化群组列表，并显示
        new InitGroupTask().execute();
        //初始化联系人列表，并显示
        new InitContactTask().execute();
    }

    /**
     * Fills the selection and registerMemberList off the main thread. onPostExecute then triggers
     * showContacts through the handler, so the adapter is never built before the data exists.
     */
    private class InitContactTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Create mode preselects and locks the current user. Edit mode preselects and locks
            // every member passed in "data". Remind and web-view modes preselect the "data"
            // members but leave them removable.
            if (!isFromRemind && !isFromWebView) {
                String groupType = MapUtil.getString(propertyMap, "createGroupType");
                if (GroupEditType.CREATE.getValue().equals(groupType)) {
                    addMysefContact();
                } else if (GroupEditType.EDIT.getValue().equals(groupType)) {
                    groupMemberList = MapUtil.<Map<String, String>>getList(propertyMap, "data");
                    // Each member is looked up in ContactsDB again by memberId. That way the
                    // entries in the selection are the same rows the adapter shows, and contains()
                    // and remove() compare by map content.
                    for (Map<String, String> map : groupMemberList) {
                        String memberId = MapUtil.getString(map, "memberId");
                        Map<String, String> roomMember = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);
                        selectAdd(roomMember);
                        cannotSelectAdd(roomMember);
                    }
                }
                produceContactsData();
            } else {
                groupMemberList = MapUtil.<Map<String, String>>getList(propertyMap, "data");
                for (Map<String, String> map : groupMemberList) {
                    String memberId = MapUtil.getString(map, "memberId");
                    Map<String, String> roomMember = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);
                    selectAdd(roomMember);
                }
                produceContactsData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshContacts.sendEmptyMessage(TYPE_CREATEGROUP_REF);
        }

    }

    /**
     * Builds groupContactList (deptId to members) and sorts groupList with SortClassgroup. It runs
     * at start and again if the group list is opened while groupList is still empty.
     */
    private class InitGroupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (isFromWebView) {
                // 获取所有的群组
                groupList = ContactsDB.getInstance(mContext).getAllGroups();
            } else {
                // 获取所有的群组
                groupList = ContactsDB.getInstance(mContext).getAllGroups();
            }
            for (Map<String, String> map : groupList) {
                String deptId = MapUtil.getString(map, "deptId");
                if (isFromWebView) {//当request传过来时为true，否则为false
                    // Web-view mode loads every member of the group; the other modes call the
                    // database's NotNull variant.
                    groupContactList.put(deptId, ContactsDB.getInstance(mContext).selectAllGroupContactById(deptId));
                } else {
                    groupContactList.put(deptId, ContactsDB.getInstance(mContext).selectAllGroupContactNotNullById(deptId));
                }
            }

            SortClassgroup sort = new SortClassgroup();
            Collections.sort(groupList, sort);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
        }
    }

    /**
     * 软键盘取消方法
     */
    protected void keyBoardCancle() {
        // peekDecorView returns null if the window has no decor yet; in that case there is nothing
        // to hide the keyboard from.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 关闭软键盘
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 开启软键盘
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Shared click handler for back, the dimmed search background, the group entry row, the title
     * bar and the finish button.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_layout:
                    // While the group list is open, back returns to the contact list instead of
                    // closing. The adapter is refreshed so that ticks changed elsewhere show up.
                    if (contactGroupList.getVisibility() == View.VISIBLE) {
                        createGroupAdapter.notifyDataSetChanged();
                        contactsLayout.setVisibility(View.VISIBLE);
                        contactDivideView.setVisibility(View.GONE);
                        contactGroupList.setVisibility(View.GONE);
                        refreshContacts.sendEmptyMessage(TYPE_CREATEGROUP_REF);
                    } else {
                        finish();
                    }
                    break;
                case R.id.search_background:
                    keyBoardCancle();
                    searchInput.clearFocus();
                    break;
                case R.id.group_click_layout:
                    contactsLayout.setVisibility(View.GONE);
                    contactDivideView.setVisibility(View.VISIBLE);
                    contactGroupList.setVisibility(View.VISIBLE);
                    // An empty groupList means the loader has not produced anything yet, so it
                    // runs again; otherwise the handler only redraws.
                    if (groupList.isEmpty()) {
                        new InitGroupTask().execute();
                    } else {
                        MyLog.d("QQQ==groupList refresh");
                        refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
                    }
                    break;
                case R.id.finish:
                    // Remind mode hands the selection to SendRemindActivity and closes. Web-view
                    // mode posts the selection through EventProcessor and closes. Create and edit
                    // mode go to createGroup.
                    if (isFromRemind) {
                        SendRemindActivity.setRemindList(selectContactList);
                        finish();
                    } else if (isFromWebView) {//当request第一个page传过来时为true，否则为false
                        List<Map<String, String>> contactListToJS = ObjectFactory.<Map<String, String>>newLinkedList();
                        for (Map<String, String> contactItem : contactListToJS) {
                            Map<String, String> item = ObjectFactory.<String, String>newHashMap();
                            item.put("name", MapUtil.getString(contactItem, "name"));
                            item.put("gender", MapUtil.getString(contactItem, "gender"));
                            item.put("mobile", MapUtil.getString(contactItem, "mobile"));
                            item.put("avatar", MapUtil.getString(contactItem, "avatar"));
                            item.put("email", MapUtil.getString(contactItem, "email"));
                        }
                        // 将选中的联系人回调给网页
                        EventProcessor.getInstance(mContext).addAction("umsapp://data/contact-select", selectContactList, mContext);

                        finish();
                    } else {
                        createGroup();

                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 根据创建群组类型调用不同方法，创建或编辑
     */
    private void createGroup() {
        // Edit mode turning a single chat into a group creates a new group, while editing an
        // existing group adds members to it. In create mode a count of 2 (the user plus one
        // contact) opens a one-to-one room, and any other count creates a group.
        String groupType = MapUtil.getString(propertyMap, "createGroupType");
        if (GroupEditType.EDIT.getValue().equals(groupType)) {
            Map<String, String> roomMap = MapUtil.getMap(propertyMap, "group");
            String roomType = MapUtil.getString(roomMap, "roomType");
            if (ChatManager.ChatTypeEnum.SINGLE.getValue().equals(roomType)) {
                requestCreateGroup();
            } else if (ChatManager.ChatTypeEnum.GROUP.getValue().equals(roomType)) {
                addGroupContact();
            }
        } else {
            if (selectCount == 2) {
                sendCreateRoom();
            } else {
                requestCreateGroup();
            }
        }
    }

    /**
     * Posts the selected memberIds as a JSON array under "members" to the "api_0025" endpoint. The
     * reply goes to createRoomHandler, which differs from requestCreateGroup only in the handler
     * used.
     */
    private void sendCreateRoom() {
        List<Object> userIds = ObjectFactory.newArrayList();
        for (Map<String, String> contactMap : selectContactList) {
            String memberId = MapUtil.getString(contactMap, "memberId");
            // Entries whose memberId reads back as empty are left out of the request.
            if (!"".equals(memberId)) {
                userIds.add(MapUtil.getString(contactMap, "memberId"));
            }
        }
        JSONArray userJson = new JSONArray(userIds);
        Map<String, String> paramsMap = ObjectFactory.<String, String>newHashMap();
        paramsMap.put("members", userJson.toJSONString());

        String createURL = MapUtil.getString(UrlData.getUrlData(), "api_0025");
        HttpAsyncTask task = TaskFactory.createTask(createRoomHandler, createURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * Puts the current user into the selection and locks it, so a new chat always includes the
     * creator.
     */
    private void addMysefContact() {
        String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        Map<String, String> mysefContact = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);
        selectAdd(mysefContact);
        cannotSelectAdd(mysefContact);
    }

    /**
     * 产生所有的联系人数据
     */
    private void produceContactsData() {
        // Web-view mode lists every contact; the other modes list only the rows returned by
        // getnotNULLContact. Sorting with SortClass is skipped on an empty list.
        if (isFromWebView) {
            //获取联系人
            registerMemberList = ContactsDB.getInstance(this).getAllContact();
        } else {
            //获取联系人
            registerMemberList = ContactsDB.getInstance(this).getnotNULLContact();
        }

        int contactsCount = registerMemberList.size();
        // 将加载的数据进行进行排序
        if (contactsCount > 0) {
            SortClass sort = new SortClass();
            Collections.sort(registerMemberList, sort);
        }
    }

    /**
     * 联系人列表显示
     */
    private void showContacts() {
        // Runs only once per instance; later TYPE_CREATEGROUP_REF messages just update the count
        // and the title.
        if (createGroupAdapter == null) {
            createGroupAdapter = new CreateGroupAdapter(mContext,
                    registerMemberList, selectContactList);
            contactsList.setAdapter(createGroupAdapter);
            contactsList.setDividerHeight(0);
            contactsList.setOnItemClickListener(contactItemClick);

            // At this point the selection holds only the preselected members. For example,
            // creating a chat gives 1 (the user), and editing a group of 4 gives 4; later ticks
            // are measured against this baseline.
            selectCount = selectContactList.size();
            selectCountBefore = selectContactList.size();
            showSelectInfo();
        }
    }

    /**
     * 添加对应的联系人信息
     *
     * @param contactDetail
     */
    public void selectAdd(Map<String, String> contactDetail) {
        // contains() compares maps by content, so a map with the same keys and values as one
        // already in the list is not added a second time.
        if (!selectContactList.contains(contactDetail)) {
            selectContactList.add(contactDetail);
        }
    }

    public void selectAddAll(List<Map<String, String>> contactList) {
        for (Map<String, String> contactDetail : contactList) {
            if (!selectContactList.contains(contactDetail)) {
                selectContactList.add(contactDetail);
            }
        }
    }

    /**
     * 去除对应的联系人信息
     *
     * @param contactDetail
     */
    public void selectRemove(Map<String, String> contactDetail) {
        // Removal is refused for locked members, so the preset members of an edit and the creator
        // always stay selected.
        if (!cannotSelectContactList.contains(contactDetail)) {
            selectContactList.remove(contactDetail);
        }
    }

    public void selectRemoveAll(List<Map<String, String>> contactList) {
        for (Map<String, String> contactDetail : contactList) {
            if (!cannotSelectContactList.contains(contactDetail)) {
                selectContactList.remove(contactDetail);
            }
        }
    }

    public void cannotSelectAdd(Map<String, String> contactDetail) {
        if(!cannotSelectContactList.contains(contactDetail)){
            cannotSelectContactList.add(contactDetail);
        }
    }

    /**
     * 多选控件的点击事件，单个用户的点击
     */
    private AdapterView.OnItemClickListener contactItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View listItem, int position,
                                long arg3) {
            // Assumes the list has no header view, so the tapped position indexes
            // registerMemberList directly.
            Map<String, String> currentUser = registerMemberList.get(position);

            boolean cannotSelect = cannotSelectContactList.contains(currentUser);

            // 不是不可选的情况下，才能进去
            if (!cannotSelect) {
                CheckBox checkedTextView = (CheckBox) listItem.findViewById(R.id.lvitem_cb);
                // The checkbox is toggled first, and its new state then decides whether the
                // contact is added or removed. The view and the list stay in step only while they
                // agreed before the tap.
                checkedTextView.toggle();

                if (checkedTextView.isChecked()) {
                    selectAdd(registerMemberList.get(position));
                } else {
                    selectRemove(registerMemberList.get(position));
                }

                refreshCount();
            }
        }
    };

    /**
     * 将联系人数量展示在listview的尾部
     */
    private void initSearchListFootView() {
        // tvContactsCount is only created here, and searchTextWatcher writes to it. Search results
        // can therefore only show their count once the contact load has posted its refresh.
        tvContactsCount = new TextView(mContext);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvContactsCount.setGravity(Gravity.CENTER);
        tvContactsCount.setLayoutParams(layoutParams);
        tvContactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);// sp 18
        contactsSearchList.addFooterView(tvContactsCount);
    }

    /**
     * Created on the main thread as a field initializer, so both messages are handled on the UI
     * thread even though the loaders post them from onPostExecute.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshContacts = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 联系人数据刷新
                case TYPE_CREATEGROUP_REF:
                    showContacts();
                    // 提示数量
                    initSearchListFootView();
                    refreshCount();
                    break;
                case TYPE_GROUP_REF:
                    // The first group refresh builds the adapter; later ones hand over the current
                    // groupList, because InitGroupTask replaces that list object rather than
                    // filling the old one.
                    if (groupAdapter == null) {
                        groupAdapter = new SelectContactGroupAdapter(mContext, groupList);
                        contactGroupList.setAdapter(groupAdapter);
                    } else {
                        groupAdapter.setContactData(groupList);
                        groupAdapter.notifyDataSetChanged();
                    }

                    refreshCount();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 控制界面刷新
     */
    public void refreshCount() {
        //更新选择人数
        selectCount = selectContactList.size();

        // Remind and web-view modes only enforce the cap. For example, 199 picks keeps the button
        // enabled, and 200 disables it and shows a toast. Zero picks still leaves it enabled.
        if (isFromRemind || isFromWebView) {//当request传过来时为true，否则为false
            if (selectCount >= 200) {
                String groupIsLarger = getResources().getString(R.string.group_is_larger);
                btnCreateGroup.setEnabled(false);
                btnCreateGroup.setTextColor(getResources().getColor(R.color.half_gray_white_text_color));
                UIUtils.showToast(mContext, groupIsLarger);
            } else {
                showSelectInfo();
                cancelSearch.setText(getResources().getString(R.string.is_confirm));
                btnCreateGroup.setEnabled(true);
                btnCreateGroup.setTextColor(getResources().getColor(R.color.next_done));
            }
        } else {
            // Create and edit mode need at least one new pick and fewer than 200 in total. For
            // example, with a baseline of 4 members, 5 enables the button, and 4 or 200 disables
            // it.
            if (selectCount < 200 && selectCount > selectCountBefore && selectCount != 0) {
                showSelectInfo();
                cancelSearch.setText(getResources().getString(R.string.is_confirm));
                btnCreateGroup.setEnabled(true);
                btnCreateGroup.setTextColor(getResources().getColor(R.color.next_done));
            } else {
                cancelSearch.setText(getResources().getString(R.string.cancel));
                btnCreateGroup.setEnabled(false);
                btnCreateGroup.setTextColor(getResources().getColor(R.color.half_gray_white_text_color));
                if (selectCount >= 200) {
                    String groupIsLarger = getResources().getString(R.string.group_is_larger);
                    UIUtils.showToast(mContext, groupIsLarger);
                }
                // With nothing added beyond the preset members, the title is still redrawn with
                // the current count.
                if (selectCount == selectCountBefore) {
                    showSelectInfo();
                }
            }
        }
    }

    /**
     * 展示选择结果
     */
    private void showSelectInfo() {
        // Remind and web-view titles format selectCount as it is. The other title formats
        // selectCount - 1 (4 selected shows 3), which leaves out one entry, such as the creator
        // added in create mode. In both cases selectCount is passed as the text to highlight.
        if (isFromRemind || isFromWebView) {
            String chooseUser = getResources().getString(R.string.receive_member_title, selectCount);
            createChatTitle.setText(getSpanhandleMethod(Color.BLUE, 5, "" + selectCount + "", chooseUser));
        } else {
            String chooseUser = getResources().getString(R.string.create_chat_title, (selectCount - 1));
            createChatTitle.setText(getSpanhandleMethod(Color.BLUE, 5, "" + selectCount + "", chooseUser));
        }
    }

    private void requestCreateGroup() {
        if (selectContactList.size() <= 2) {

        }
        List<Object> userIds = ObjectFactory.newArrayList();
        for (Map<String, String> contactMap : selectContactList) {
            String memberId = MapUtil.getString(contactMap, "memberId");
            if (!"".equals(memberId)) {
                userIds.add(MapUtil.getString(contactMap, "memberId"));
            }
        }
        JSONArray userJson = new JSONArray(userIds);
        Map<String, String> paramsMap = ObjectFactory.<String, String>newHashMap();
        paramsMap.put("members", userJson.toJSONString());

        String createURL = MapUtil.getString(UrlData.getUrlData(), "api_0025");
        HttpAsyncTask task = TaskFactory.createTask(createGroupHandler, createURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * Locked (existing) members are removed from the selection before building the request, so
     * only new memberIds are sent. On success, addGroupMemberHandler saves this reduced list as
     * the new room members.
     */
    private void addGroupContact() {
        selectContactList.removeAll(cannotSelectContactList);

        List<Object> userList = ObjectFactory.newArrayList();
        for (Map<String, String> contactMap : selectContactList) {
            String memberId = MapUtil.getString(contactMap, "memberId");
            if (!"".equals(memberId)) {
                userList.add(MapUtil.getString(contactMap, "memberId"));
            }
        }
        JSONArray mobileJson = new JSONArray(userList);
        Map<String, String> groupDetail = MapUtil.getMap(propertyMap, "group");
        Map<String, String> paramsMap = ObjectFactory.<String, String>newHashMap();
        // The request names the room by the "roomId" of the "group" launch map and carries the new
        // members as a JSON array.
        paramsMap.put("roomId", MapUtil.getString(groupDetail, "roomId"));
        paramsMap.put("members", mobileJson.toJSONString());

        String addGroupMemberURL = (String) UrlData.getUrlData().get("api_0031");
        HttpAsyncTask task = TaskFactory.createTask(addGroupMemberHandler, addGroupMemberURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * Pushes the hint toward the centre by padding the box on the left with a quarter of its
     * width. For example, a 1080 px screen with 30 px margins on both sides gives 1020 px, and so
     * 255 px of padding.
     */
    private void setSearchHintCenter() {
        RelativeLayout.LayoutParams layoutParmas = (RelativeLayout.LayoutParams) searchInput
                .getLayoutParams();
        int marginLeft = layoutParmas.leftMargin;
        int marginRight = layoutParmas.rightMargin;
        int searchInputWidth = displayMetrics.widthPixels - marginLeft
                - marginRight;
        searchPaddingLeft = (searchInputWidth / 4);
        searchInput.setPadding(searchPaddingLeft,
                searchInput.getPaddingTop(), searchInput.getPaddingRight(),
                searchInput.getPaddingTop());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the groups and re-evaluates the button each time the screen returns to the
        // foreground, for example after another screen has changed groupList or the selection.
        refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
        refreshCount();
    }

    /**
     * 过滤输入框点击事件
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View editView, boolean focusFlag) {
            // Gaining focus enters search: the left padding drops to 15 px, the title slides away,
            // the content animation is set, the dimmed background appears and the keyboard opens.
            if (focusFlag) {
                cancelSearch.setVisibility(View.VISIBLE);
                searchInput.setPadding(15,
                        searchInput.getPaddingTop(), searchInput.getPaddingRight(),
                        searchInput.getPaddingTop());
                contactsTitleLayout.startAnimation(mTitleAniOut);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        contactsTitleLayout.setVisibility(View.GONE);
                        contactsLayout.setAnimation(mContactAniOut);
                        searchBackground.setVisibility(View.VISIBLE);
                    }
                };
                // run() is called directly, so the body runs at once on this thread.
                task.run();
                showKeyboard(mContext, editView);
            } else {
                cancelSearch.setVisibility(View.GONE);
                searchInput.setPadding(searchPaddingLeft,
                        searchInput.getPaddingTop(), searchInput.getPaddingRight(),
                        searchInput.getPaddingTop());
                contactsTitleLayout.startAnimation(mTitleAniIn);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        contactsLayout.setAnimation(mContactAniIn);
                        contactsTitleLayout.setVisibility(View.VISIBLE);
                        searchBackground.setVisibility(View.VISIBLE);
                    }
                };
                task.run();
                // Clearing the text makes searchTextWatcher run again with an empty string.
                // afterTextChanged then brings back the full contact list and the group row.
                searchInput.setText("");
                hideKeyboard(mContext, editView);
                searchBackground.setVisibility(View.GONE);
            }
        }
    };

    /**
     * **************************************搜索内容响应
     * Start*********************************************
     */

    /**
     * querying every time when the search text changes
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            int resultCount = 0;
            // Each keystroke runs a fresh database query on the main thread and builds a new
            // adapter. The adapter shares selectContactList, so ticks shown in the results match
            // the main list.
            searchContactsList = ObjectFactory.newArrayList();
            searchContactsList = ContactsDB.getInstance(mContext).selectContactByString(s.toString());

            if (searchContactsList.size() == 0) {
                contactsSearchList.setVisibility(View.GONE);
            } else {
                contactsSearchList.setVisibility(View.VISIBLE);
            }
            searchGroupAdapter = new CreateGroupAdapter(mContext,
                    searchContactsList, selectContactList);
            resultCount = searchContactsList.size();
            // The result count is written into the footer that initSearchListFootView added.
            String contactCount = CreateGroupChatActivity.this
                    .getResources().getString(R.string.contacts_count,
                            resultCount);
            tvContactsCount.setText(contactCount);
            contactsSearchList.setAdapter(searchGroupAdapter);
            contactsSearchList.setDividerHeight(0);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text swaps the main list and the group row for the result list; empty text swaps
            // them back.
            if (s.length() > 0) {
                searchBackground.setVisibility(View.GONE);
                contactsSearchList.setVisibility(View.VISIBLE);
                contactsSearchList.setFocusableInTouchMode(true);
                contactsList.setVisibility(View.GONE);
                groupClickLayout.setVisibility(View.GONE);
            } else {
                searchBackground.setVisibility(View.VISIBLE);
                contactsSearchList.setVisibility(View.INVISIBLE);
                contactsList.setVisibility(View.VISIBLE);
                groupClickLayout.setVisibility(View.VISIBLE);
                contactsList.setFocusableInTouchMode(true);
            }
        }
    };

    /**
     * 用来创建或编辑群组的Task
     */
    private MyBaseHttpHandler createGroupHandler = new MyBaseHttpHandler() {

        protected void onMessageHandle(Message msg) {
            Map<String, String> addCollectMap = (Map<String, String>) msg.obj;
            String errorCode = MapUtil.getString(addCollectMap, "errcode");
            if ("0".equals(errorCode)) {
                // Called before the room is saved and opened, so the chat screen is started after
                // the return to home.
                backHomeActivity();

                MyDataBase.getInstance(mContext).saveRoomDetail(addCollectMap);
                IntentUtil.startActivity(mContext, ChatRoomActivity.class, addCollectMap);
                List<Map<String, String>> members = MapUtil.<Map<String, String>>getList(addCollectMap, "members");
                for (Map<String, String> contacts : members) {
                    Map<String, String> contactsMap = ObjectFactory.<String, String>newHashMap();
                    String roomId = MapUtil.getString(addCollectMap, "roomId");
                    contactsMap.put("roomId", roomId);
                    contactsMap.put("memberId", MapUtil.getString(contacts, "memberId"));
                    contactsMap.put("name", MapUtil.getString(contacts, "name"));
                    contactsMap.put("icon", MapUtil.getString(contacts, "icon"));
                    MyDataBase.getInstance(mContext).saveRoomContact(contactsMap);
                }

            } else {
                String message = MapUtil.getString(addCollectMap, "errmsg");
                UIUtils.showToast(mContext, message);
            }

        }

        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * 用来点击创建或编辑群组，在编辑来的群组里增加成员的Task
     */
    private MyBaseHttpHandler addGroupMemberHandler = new MyBaseHttpHandler() {

        protected void onMessageHandle(Message msg) {
            Map<String, Object> addCollectMap = (Map<String, Object>) msg.obj;
            String errorCode = MapUtil.getString(addCollectMap, "errcode");
            if ("0".equals(errorCode)) {
                Map<String, String> groupDetail = MapUtil.getMap(propertyMap, "group");
                String roomId = MapUtil.getString(groupDetail, "roomId");
                // selectContactList holds only the new members here, because addGroupContact
                // removed the locked ones before sending.
                for (Map<String, String> contacts : selectContactList) {
                    Map<String, String> contactsMap = ObjectFactory.<String, String>newHashMap();
                    contactsMap.put("roomId", roomId);
                    contactsMap.put("memberId", MapUtil.getString(contacts, "memberId"));
                    contactsMap.put("name", MapUtil.getString(contacts, "name"));
                    MyDataBase.getInstance(mContext).saveRoomContact(contactsMap);
                }

                // Loops over a copy of the stack, because removeActivity changes the stack during
                // the loop; every EditGroupActivity is closed, so going back does not return to
                // the old editor.
                List<Activity> activityList = (List<Activity>) ActivityStack.getInstance().getAllActivity().clone();
                for (Activity activity : activityList) {
                    if (activity instanceof EditGroupActivity) {
                        ActivityStack.getInstance().removeActivity(activity);
                        activity.finish();
                    }
                }

                IntentUtil.startActivity(mContext, ChatRoomActivity.class, groupDetail, true);
                finish();
            } else {
                String message = MapUtil.getString(addCollectMap, "errmsg");
                UIUtils.showToast(mContext, message);
            }

        }

        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };
    /**
     * 选中两人时用来创建聊天的Task
     */
    private MyBaseHttpHandler createRoomHandler = new MyBaseHttpHandler() {

        protected void onMessageHandle(Message msg) {
            super.onMessageHandle(msg);
            Map<String, String> roomDetailMap = (Map<String, String>) msg.obj;
            String errorCode = MapUtil.getString(roomDetailMap, "errcode");
            if ("0".equals(errorCode)) {
                mDataBase.saveRoomDetail(roomDetailMap);
                String roomId = MapUtil.getString(roomDetailMap, "roomId");
                List<Map<String, String>> memberList = MapUtil.<Map<String, String>>getList(roomDetailMap, "members");
                for (Map<String, String> mMemberData : memberList) {
                    Map<String, String> roomContact = ObjectFactory.<String, String>newHashMap();
                    roomContact.put("roomId", roomId);
                    roomContact.put("memberId", MapUtil.getString(mMemberData, "memberId"));
                    roomContact.put("name", MapUtil.getString(mMemberData, "name"));
                    roomContact.put("icon", MapUtil.getString(mMemberData, "icon"));
                    mDataBase.saveRoomContact(roomContact);
                }

                IntentUtil.startActivity(mContext, ChatRoomActivity.class, roomDetailMap);
                finish();

            } else {
                String message = MapUtil.getString(roomDetailMap, "errmsg");
                UIUtils.showToast(mContext, message);
            }
        }

        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }

    };

    /**
     * Each constant carries a string code that getValue returns.
     */
    public enum DepartSelectState {
        NOT_SELECT("0"), HARF_SELECT("1"), COMPLETE_SELECT("2");

        private final String value;

        private DepartSelectState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Its values are compared with the "createGroupType" launch extra to tell creating a group
     * from editing one.
     */
    public enum GroupEditType {
        CREATE("create"), EDIT("edit");

        private final String value;

        private GroupEditType(String groupType) {
            value = groupType;
        }

        public String getValue() {
            return value;
        }
    }

}
