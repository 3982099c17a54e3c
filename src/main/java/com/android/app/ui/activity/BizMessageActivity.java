/*
 * Shows the chat screen for one business message room, whose details come as a map in the
 * launching Intent. Messages are held in chatList as maps: older rows are inserted at index 0 and
 * newer rows are appended at the end. The list is first filled from the local database by
 * InitConversationTask. It then grows from network calls for recent messages, older history on
 * pull-down and unread rows announced by a broadcast. Every merge checks messageId through
 * isInChatData, and the refreshGroupChat handler rebuilds or refreshes the adapter.
 */
package com.android.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.MessageManager;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.view.emoji.ParseEmojiMsgUtil;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.ui.view.pulltorefresh.PullToRefreshBase;
import com.android.framework.ui.view.pulltorefresh.PullToRefreshListView;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务消息
 */
public class BizMessageActivity extends MyBaseActivity {
    /** 上下文对象 */
    private Context mContext;
    /** 顶部群聊主题 */
    private TextView groupChatTitle;
    /** 顶部新增加成员图标 */
    private ImageView addGroupContact;
    /** 顶部新增加好友图标 */
    private ImageView addContact;
    /** 聊天切换照片、语音、表情、确定 */
    private RelativeLayout messageInputStyleLayout;
    /**
     * chatMoreStyle opens the text input panel, and its background switches between the add and
     * send drawables; chatTextVoice only has its background reset in this class.
     */
    private ImageView chatMoreStyle, chatTextVoice;
    private Button sendMsg;
    /** 输入框 */
    private EditText msgInput;
    /** 下拉控件 */
    private PullToRefreshListView mPullRefreshScrollView;
    /** 会话的ListView */
    private ListView conversationListView;
    /** 数据集 */
    private List<Map<String, Object>> chatList;
    /**
     * Scratch list for the latest batch read from the database or the server before it is merged
     * into chatList; several methods clear or replace it, so its contents only matter right after
     * the step that filled it.
     */
    private List<Map<String, Object>> tempChatList;
    /**
     * Null until TYPE_CHAT_REF or a network handler creates it, which is why the HTTP handlers
     * check for null before calling notifyDataSetChanged.
     */
    private ChatAdapter chatAdapter;
    /** 群聊室ID */
    private String roomId;
    /**
     * Room map read from the Intent, which initGroupDataFromDB may replace with the database copy;
     * it supplies the title name and roomId.
     */
    private Map<String, String> roomDetail;
    /**
     * Handed to ChatAdapter; initChatProperty replaces it with the Intent data tagged with type
     * and roomId.
     */
    private Map<String, Object> propertyMap;
    /**
     * talkDownBtn and talkUpBtn switch visibility in turn to hide or show the voice recording
     * area.
     */
    private Button talkDownBtn;
    private Button talkUpBtn;
    /** 消息下载数 */
    private final int REFRESHCOUNT = 20;
    /** 初始化聊天信息 */
    private final int TYPE_CHAT_REF = 0x00;
    /** 下拉刷新更多消息 */
    private final int TYPE_REF_MORE = 0x01;
    /** 刷新标题 */
    private final int TYPE_REF_ROOM = 0x02;
    /** 当前会话页 */
    private int currentPageIndex = 1;
    /** 判断当前滚动状态，true：在底部；false：不在底部 */
    private boolean listScrollState = true;
    /** 当前会话发送时间 */
    private String currentSendTime;
    /** 展示语音聊天 */
    private TextView voiceChatTitle;
    /** 按住说话按钮 */
    private Button voiceRecordBtn;
    /** 本地存储类 */
    private MyDataBase mDataBase;
    /**
     * Its visibility, together with voiceRecordBtn's, decides in TranscriptMode whether the list
     * scrolls itself to new rows.
     */
    private LinearLayout emojiLayout;
    /** 是否需要刷新 */
    private boolean shouldRefresh = true;

    /**
     * Layout resource for this screen; every id looked up in initView must exist in it.
     */
    @Override
    public int getRootViewId() {
        return R.layout.p_group_chat;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // The activity itself serves as the context passed to the database, preference, message
        // manager and HTTP helpers below.
        mContext = this;
        mDataBase = MyDataBase.getInstance(mContext);
        groupChatTitle = (TextView) rootView.findViewById(R.id.group_chat_title);
        addGroupContact = (ImageView) rootView.findViewById(R.id.add_group_contact);
        addContact = (ImageView) rootView.findViewById(R.id.add_user);
        messageInputStyleLayout = (RelativeLayout) rootView.findViewById(R.id.message_input_style_layout);
        chatMoreStyle = (ImageView) rootView.findViewById(R.id.chat_more_style);
        chatTextVoice = (ImageView) rootView.findViewById(R.id.chat_text_voice);
        sendMsg = (Button) rootView.findViewById(R.id.btn_send_msg);
        msgInput = (EditText) rootView.findViewById(R.id.msg_input);
        mPullRefreshScrollView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list_notice);
        emojiLayout = (LinearLayout) rootView.findViewById(R.id.emoji_layout);

        // The pull-to-refresh widget wraps the ListView, so scroll, touch and adapter calls go to
        // the inner list.
        conversationListView = mPullRefreshScrollView.getRefreshableView();
        // Adding the OnScrollListener
        conversationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Checked only when scrolling stops: if the last visible position equals the last
                // index, the user is at the bottom. For example, with 30 rows, last visible
                // position 29 sets listScrollState true and 27 sets it false; onResume and the
                // handlers also read this flag.
                if (SCROLL_STATE_IDLE == scrollState) {
                    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                        listScrollState = true;
                        TranscriptMode();
                    }
                    // 不在底部
                    else {
                        listScrollState = false;
                        TranscriptMode();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Any layout change around the input box, such as the keyboard opening or closing, reruns
        // TranscriptMode so the list can stay pinned to its last row.
        msgInput.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        TranscriptMode();
                    }
                });

        // 设置下拉加载图标
        Drawable draw = getResources().getDrawable(R.drawable.spinner_nomall);
        mPullRefreshScrollView.setLoadingDrawable(draw);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down loads older messages, from the server when connected and otherwise
                // from the local database through getMoreView; both paths end by sending
                // TYPE_REF_MORE, which closes the refresh indicator.
                if(NetworkUtil.isConnected(mContext)){
                    queryHistoryMessage();
                } else {
                    getMoreView();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up has nothing to load, so the indicator is closed straight away.
                mPullRefreshScrollView.onRefreshComplete();
            }
        });

        conversationListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏键盘
                hideKeyBoard();
                emojiLayout.setVisibility(View.GONE);
                Drawable chatMoreStyledraw = getResources().getDrawable(R.drawable.chat_buttom_add);
                chatMoreStyle.setBackgroundDrawable(chatMoreStyledraw);
                // Returning false leaves the event to the list, so it still scrolls and handles
                // taps after the keyboard and the emoji panel are hidden.
                return false;
            }
        });

        voiceChatTitle = (TextView) rootView.findViewById(R.id.voice_chat_title);
        voiceRecordBtn = (Button) rootView.findViewById(R.id.voice_record_btn);
        talkDownBtn = (Button) rootView.findViewById(R.id.talk_bottom_down_btn);
        talkUpBtn = (Button) rootView.findViewById(R.id.talk_bottom_up_btn);

        // One shared listener switches on the view id; ids with no case there, such as the send
        // button, the add icons and the emoji icon, fall through to default.
        chatMoreStyle.setOnClickListener(onclickListener);
        sendMsg.setOnClickListener(onclickListener);
        rootView.findViewById(R.id.img_back).setOnClickListener(onclickListener);
        addGroupContact.setOnClickListener(onclickListener);
        addContact.setOnClickListener(onclickListener);
        chatTextVoice.setOnClickListener(onclickListener);
        rootView.findViewById(R.id.show_image_back).setOnClickListener(onclickListener);
        rootView.findViewById(R.id.show_image_send).setOnClickListener(onclickListener);
        talkDownBtn.setOnClickListener(onclickListener);
        talkUpBtn.setOnClickListener(onclickListener);
        rootView.findViewById(R.id.icon_emoji).setOnClickListener(onclickListener);
        setBackColor(mContext,rootView.findViewById(R.id.bottom_layout));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts at page one; InitConversationTask reads currentPageIndex * REFRESHCOUNT rows, so
        // the first load asks for 20.
        currentPageIndex = 1;
        // 临时聊天数据
        tempChatList = ObjectFactory.newArrayList();
        // 初始化数据集
        chatList = ObjectFactory.newArrayList();

        propertyMap = ObjectFactory.newHashMap();
        // 初始化群聊信息
        initGroupData();

        // roomId comes from the same Intent map and is the key for the draft text, the database
        // queries, the broadcast filter and every network request.
        String roomName = MapUtil.getString(roomDetail, "name");
        // 群聊室ID
        roomId = MapUtil.getString(roomDetail, "roomId");

        groupChatTitle.setText(roomName);
        // Draft text that onPause saved under this room id is restored here; an empty stored value
        // leaves the input box as it is.
        String msgUnsent = MyManager.getMyPreference().read(roomId, "");
        if (!"".equals(msgUnsent)) {
            msgInput.setText(msgUnsent);
        }

        // initChatProperty copies roomId into propertyMap, so it must run after roomId is read;
        // the receiver is also registered only once roomId is set, because onReceive calls equals
        // on it.
        initChatProperty();
        registerBusinessBordcast();
        // Marks the room's messages read and stores its name off the main thread; the chat rows
        // are loaded later by refreshChatMsg from onResume.
        new InitRoomTask().execute();
    }

    /**
     * 根据当前状态设置消息体显示
     *
     */
    private void TranscriptMode() {
        // chatStyle stays false, so in practice auto-scroll depends on the voice recorder or the
        // emoji panel being visible.
        boolean chatStyle = false;

        boolean record = false;
        if (voiceRecordBtn.getVisibility() == View.VISIBLE) {
            record = true;
        }

        boolean emoji = false;
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emoji = true;
        }

        // Auto-scroll is enabled only while an input panel is open and the user was at the bottom.
        // For example, reading older rows with the emoji panel open leaves listScrollState false,
        // so the list does not jump to the end.
        if ((chatStyle || record || emoji) && listScrollState) {// 底部

            conversationListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            conversationListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }

    }

    private void initChatProperty() {
        // Replaces the map created in initData with the Intent's data, then adds type and roomId;
        // ChatAdapter receives this map.
        propertyMap = (Map<String, Object>) IntentUtil.getData(getIntent());
        propertyMap.put("type", "business");
        propertyMap.put("roomId", roomId);
        // 群添加好友图标
        addGroupContact.setVisibility(View.GONE);
        addContact.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置通知控制ID
        MessageManager.getInstance(mContext).setRunningRoomId(roomId);
        // Reloads from the database only when the user was at the bottom and shouldRefresh is set;
        // shouldRefresh is set back to true after every resume.
        if (listScrollState && shouldRefresh) {
            // 聊天信息往往会更新，所以刷新会话框最新聊天信息
            refreshChatMsg();
        }
        shouldRefresh = true;
    }

    @Override
    protected void onPause() {

        // 保存未发送内容
        String messageUnsent = ParseEmojiMsgUtil.convertToMsg(msgInput.getText(),mContext);
        MyManager.getMyPreference().write(roomId, messageUnsent);
        // 设置通知控制ID
        MessageManager.getInstance(mContext).setRunningRoomId("");
        super.onPause();
    }

    /**
     * 刷新当前聊天信息
     */
    private void refreshChatMsg() {
        MyLog.d("ZZZ==refresh :");
        // Both lists are cleared so InitConversationTask rebuilds chatList from the database
        // alone; isInChatData then compares against an empty list.
        tempChatList.clear();
        chatList.clear();
        new InitConversationTask().execute();
    }

    /**
     * 初始化群聊数据
     */
    private void initGroupData() {
        // 群聊信息
        roomDetail = (Map<String, String>) IntentUtil.getData(getIntent());
    }

    /**
     * 初始化群聊数据(从数据库查询)
     */
    private void initGroupDataFromDB() {
        Map<String,String> dbRoomDetailMap = new HashMap<>();
        // 群聊号
        String groupId = roomId;

        // The database copy replaces the Intent map only when it holds entries; in either case
        // roomType is then set to business on whichever map roomDetail points to.
        Map<String,String> roomDetailFromDB = mDataBase.getRoomDetail(groupId);

        if(!roomDetailFromDB.isEmpty() && 0 != roomDetailFromDB.size()){
            roomDetail = mDataBase.getRoomDetail(groupId);
        }

        roomDetail.put("roomType","business");

    }

    /**
     * Messages for other rooms are dropped. For this room only the messageId is read, and the
     * unread list is fetched from the server instead of showing the broadcast body directly.
     */
    BroadcastReceiver businessMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.android.app.ui.activity.NewsMessageActivity".equals(action)) {
                    // 获得新的消息
                    String messageItem = intent.getStringExtra("Msg");
                    // The Msg extra is a JSON object parsed into a map that carries roomId and
                    // messageId.
                    Map<String,Object> receiveMap = JSON.parseObject(messageItem,Map.class);
                    String messageRoomId = MapUtil.getString(receiveMap,"roomId");
                    String messageId = MapUtil.getString(receiveMap,"messageId");
                    if(!roomId.equals(messageRoomId)){
                        return ;
                    }
                    syncUnreadMessage(roomId,messageId);
            }
        }
    };

    /**
     * Registered on the activity, not through LocalBroadcastManager, and removed in onDestroy.
     */
    private void registerBusinessBordcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.app.ui.activity.NewsMessageActivity");
        registerReceiver(businessMessageReceiver,intentFilter); // MessageManager 发的是全局广播
    }

    /**
     * 获得当前群聊所有未读消息
     */
    private void syncUnreadMessage(String roomId, String messageId){
        // Sends roomId and the triggering messageId to the URL stored under
        // CHAT_MESSAGE_UNREAD_LIST; the reply goes to syncUnreadHandler.
        Map<String,String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("roomId",roomId);
        paramsMap.put("messageId",messageId);
        String messageUrl = MapUtil.getString(UrlData.getUrlData(), "CHAT_MESSAGE_UNREAD_LIST");
        OkHttpAnsy.getInstance(mContext).doPost(messageUrl,paramsMap,syncUnreadHandler);
    }

    private BaseHttpHandler syncUnreadHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
            String resultCode = MapUtil.getString(messageMap,"errcode");

            // Only an errcode of "0" is handled, and any other code leaves the list unchanged.
            // Rows not yet shown are tagged, saved to the database and appended at the end of
            // chatList.
            if("0".equals(resultCode)) {
                List<Map<String, Object>> syncListData = MapUtil.getList(MapUtil.getMap(messageMap, "data"), "messages");

                for (Map<String, Object> mMap : syncListData) {
                    if (!isInChatData(mMap)) {
                        mMap.put("state", "send_success");
                        mMap.put("roomId", roomId);
                        mMap.put("roomType", "business");
                        saveRoomChat(mMap);
                        chatList.add(mMap);
                    }
                }

                // If no adapter exists yet, one is built over the same chatList; otherwise the
                // existing one is notified, and the list jumps to the end only if the user was at
                // the bottom.
                if (chatAdapter == null) {
                    chatAdapter = new ChatAdapter(mContext, chatList, propertyMap);
                    // 动画设为NULL
                    conversationListView.setSelector(android.R.color.transparent);
                    conversationListView.setAdapter(chatAdapter);
                } else {
                    chatAdapter.notifyDataSetChanged();
                    if (listScrollState) {
                        conversationListView.setSelection(chatList.size());
                    }
                }
            }
        }
    };



    /**
     * Writes one message map through MyDataBase; it is called from the HTTP handlers and from
     * SaveMessageListTask.
     */
    private void saveRoomChat(Map<String, Object> mMap) {
        mDataBase.saveNewsMessage(mMap);
    }

    /**
     * Click事件
     */
    private View.OnClickListener onclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Shows the text input panel, hides every voice control, swaps the more-style icon
                // to the send drawable and hides the keyboard.
                case R.id.chat_more_style:
                    // 照片 语音 表情
                    Drawable chatTextVoicedraw = getResources().getDrawable(R.drawable.chat_buttom_voice);
                    chatTextVoice.setBackgroundDrawable(chatTextVoicedraw);

                    int imageVisile = msgInput.getVisibility();
                    talkUpBtn.setVisibility(View.GONE);
                    talkDownBtn.setVisibility(View.GONE);
                    voiceChatTitle.setVisibility(View.GONE);
                    if (View.GONE == imageVisile) {
                        msgInput.setVisibility(View.VISIBLE);
                        voiceRecordBtn.setVisibility(View.GONE);
                    }

                    messageInputStyleLayout.setVisibility(View.VISIBLE);
                    voiceRecordBtn.setVisibility(View.GONE);

                    Drawable chatMoreStyledraw = getResources().getDrawable(R.drawable.chat_buttom_send);
                    chatMoreStyle.setBackgroundDrawable(chatMoreStyledraw);

                    // 隐藏键盘
                    hideKeyBoard();
                    break;
                // The down arrow hides the recorder and its title and shows the up arrow; the up
                // case below does the exact opposite.
                case R.id.talk_bottom_down_btn:// button向下
                    voiceChatTitle.setVisibility(View.GONE);
                    voiceRecordBtn.setVisibility(View.GONE);
                    talkDownBtn.setVisibility(View.GONE);
                    talkUpBtn.setVisibility(View.VISIBLE);
                    break;
                case R.id.talk_bottom_up_btn:// button向上
                    voiceChatTitle.setVisibility(View.VISIBLE);
                    voiceRecordBtn.setVisibility(View.VISIBLE);
                    talkDownBtn.setVisibility(View.VISIBLE);
                    talkUpBtn.setVisibility(View.GONE);
                    break;
                case R.id.img_back:
                    // 隐藏键盘
                    hideKeyBoard();
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 加载更多消息
     */
    private void getMoreView() {
        // Offline path for older messages: in the background it reads up to REFRESHCOUNT rows
        // relative to the earliest shown message's sentTime, then merges them on the main thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                if (tempChatList.size() > 0) {
                    tempChatList.clear();
                    tempChatList = new ArrayList<Map<String, Object>>();
                }

                // With an empty chatList there is no anchor time, so 0 is returned, nothing is
                // merged and only TYPE_REF_MORE is sent.
                if (chatList.size() > 0) {
                    // 取得最早消息的发送时间
                    Map<String, Object> currentMap = chatList.get(0);
                    currentSendTime = MapUtil.getString(currentMap, "sentTime");
                    tempChatList = MyDataBase.getInstance(mContext).queryNewsMessage(roomId, currentSendTime, REFRESHCOUNT);
                    return tempChatList.size();
                }
                return 0;
            }

            protected void onPostExecute(Integer result) {
                // Each new row is inserted at index 0 in turn, which reverses the batch: rows A,
                // B, C end up as C, B, A ahead of the old first message. currentPageIndex grows,
                // so after two successful pages a later InitConversationTask asks for 60 rows.
                if (result > 0) {
                    // 取得消息每次展示20条
                    currentPageIndex++;
                    for (Map<String, Object> chatMap : tempChatList) {
                        boolean dbFlag = isInChatData(chatMap);
                        if (!dbFlag) {
                            chatList.add(0, chatMap);
                        }
                    }
                    // currentSendTime again holds the sentTime of the earliest shown message,
                    // which the next query uses as its anchor.
                    int chatSize = chatList.size();
                    if (chatSize > 0) {
                        // 取得最早消息的发送时间
                        Map<String, Object> currentMap = chatList.get(0);
                        currentSendTime = MapUtil.getString(currentMap, "sentTime");
                    }
                }
                // 发送消息
                refreshGroupChat.sendEmptyMessage(TYPE_REF_MORE);
            }

        }.execute();
    }

    /**
     * 初始化聊天区
     *
     */
    private class InitRoomTask extends AsyncTask<Void, Void, Void> {

        /**
         * Both database writes run off the main thread; the name written is whatever roomDetail
         * holds when the task runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // 回话列表将所有可能存在的会话未读消息设为已读
            mDataBase.updateAllChatRead(roomId);
            String name = MapUtil.getString(roomDetail,"name");
            mDataBase.updateRoomName(name,roomId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * 初始化聊天数据
     *
     */
    private class InitConversationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Reads currentPageIndex * REFRESHCOUNT rows relative to currentSendTime, so a reload
         * brings back as many pages as the user had opened; on the first load currentSendTime is
         * still null.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // 当前session会话消息定位的时间
            tempChatList = mDataBase.queryNewsMessage(roomId, currentSendTime, currentPageIndex * REFRESHCOUNT);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Rows whose messageId is already listed are skipped, and inserting each at index 0
            // reverses the query order.
            for (Map<String, Object> chatMap : tempChatList) {
                //判断重复数据
                boolean dbFlag = isInChatData(chatMap);
                if (!dbFlag) {
                    chatList.add(0, chatMap);
                }
            }
            int chatSize = chatList.size();
            if (chatSize > 0) {
                // 存储最早消息的发送时间
                Map<String, Object> currentMap = chatList.get(0);
                currentSendTime = MapUtil.getString(currentMap, "sentTime");
            }
            // 发送消息
            refreshGroupChat.sendEmptyMessage(TYPE_CHAT_REF);
        }

    }

    // 是否存在于列表中
    private boolean isInChatData(Map<String, Object> receiveMap) {
        // A linear scan over chatList, so each call costs time in proportion to the number of
        // shown rows; an empty list returns false, and listed rows with an empty messageId never
        // count as a match.
        for (Map<String, Object> map : chatList) {
            String msgGuid = MapUtil.getString(map, "messageId");
            String receiveGuid = MapUtil.getString(receiveMap, "messageId");
            if ("".equals(msgGuid)) {
                continue;
            }
            if (msgGuid.equals(receiveGuid)) {
                // 已在列表中
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Broadcasts the homeMessageService action as the screen is destroyed.
        Intent intent = new Intent();
        intent.setAction("com.fragment.homeMessageService");
        mContext.sendBroadcast(intent);
        super.onDestroy();
        // The receiver is unregistered only here, so broadcasts still reach this activity
        // while it is paused.
        if (businessMessageReceiver != null) {
            unregisterReceiver(businessMessageReceiver);
        }

    }

    /**
     * 初始化数据handler
     */
    private Handler refreshGroupChat = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Full rebuild: a new adapter over chatList, a jump to the end if the user was at
                // the bottom, the title refreshed from the database room details, then a server
                // request for recent messages that getRecentHandler appends.
                case TYPE_CHAT_REF:// 初始化或者刷新聊天信息
                    chatAdapter = new ChatAdapter(mContext, chatList, propertyMap);
                    // 动画设为NULL
                    conversationListView.setSelector(android.R.color.transparent);
                    conversationListView.setAdapter(chatAdapter);
                    if (listScrollState) {
                        conversationListView.setSelection(chatList.size());
                    }

                    // 从数据库初始化群聊数据
                    initGroupDataFromDB();

                    // 群聊信息标题更新
                    String currentRoomName = MapUtil.getString(roomDetail, "name");
                    // The title changes only when the database or Intent supplies a non-empty
                    // name.
                    if (currentRoomName != null && !"".equals(currentRoomName)) {
                        groupChatTitle.setText(currentRoomName);
                    }
                    getRecentMsg();
                    break;

                // Runs after older rows were prepended. Any exception, such as no adapter existing
                // yet, is swallowed so the indicator is still closed. The final selection wins:
                // with 20 loaded rows, position 20, the previous first message, is brought into
                // view.
                case TYPE_REF_MORE://刷新聊天会话
                    try {
                        chatAdapter.notifyDataSetChanged();
                        conversationListView.setSelection(chatList.size());
                    } catch (Exception e) {
                    }

                    mPullRefreshScrollView.onRefreshComplete();
                    conversationListView.setSelection(tempChatList.size());
                    break;
                // Sets the title from roomDetail, leaving it unchanged when the name is null or
                // empty.
                case TYPE_REF_ROOM://刷新标题
                    if(true){
                        String name = MapUtil.getString(roomDetail,"name");
                        if(name == null || "".equals(name)){
                            break;
                        }
                        groupChatTitle.setText(name);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 查询下一页消息数据列表
     */
    private void queryHistoryMessage() {
        // The request is anchored at the messageId of the earliest shown message; with an empty
        // chatList, an empty id is sent.
        Map<String,String> paramsMap = ObjectFactory.newHashMap();
        String messageId = "";
        if(!chatList.isEmpty()) {
            messageId = MapUtil.getString(chatList.get(0), "messageId");
        }
        paramsMap.put("roomId",roomId);
        paramsMap.put("messageId",messageId);
        String bizHistoryMessageUrl = MapUtil.getString(UrlData.getUrlData(), "BIZ_MESSAGE_HISTORY");
        OkHttpAnsy.getInstance(mContext).doPost(bizHistoryMessageUrl,paramsMap,messageHandler);
    }

    /**
     * 从网络获得最新消息并向ChatList中追加数据
     */
    private void getRecentMsg() {
        // Only roomId is sent; the reply from BIZ_MESSAGE_RECENT_LIST goes to getRecentHandler.
        Map<String,String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("roomId",roomId);
        String bizRecentMessageUrl = MapUtil.getString(UrlData.getUrlData(), "BIZ_MESSAGE_RECENT_LIST");
        OkHttpAnsy.getInstance(mContext).doPost(bizRecentMessageUrl,paramsMap,getRecentHandler);
    }

    private BaseHttpHandler getRecentHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            // errcode is not read here; an empty messages list returns early without touching the
            // adapter or the database.
            Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
            Map<String, Object> dataMap = MapUtil.getMap(messageMap, "data");
            List<Map<String, Object>> msgListData = MapUtil.getList(dataMap, "messages");
            if(msgListData.isEmpty() || msgListData.size() == 0){
                return;
            }
            for(Map<String,Object> mMap : msgListData){
                if(!isInChatData(mMap)){
                    //不存在聊天中
                    mMap.put("state","send_success");
                    mMap.put("roomId", roomId);
                    // Rows shown here are tagged "business", the same value SaveMessageListTask
                    // writes for every map.
                    mMap.put("roomType", "business");
                    chatList.add(mMap);
                }
            }
            // Saving runs in the background after the loop above has set the fields on the maps
            // it adds to chatList.
            new SaveMessageListTask(msgListData).execute();

            // A newly built adapter always scrolls to the end, while an existing one scrolls there
            // only if the user was at the bottom.
            if (chatAdapter == null) {
                chatAdapter = new ChatAdapter(mContext, chatList, propertyMap);
                // 动画设为NULL
                conversationListView.setSelector(android.R.color.transparent);
                conversationListView.setAdapter(chatAdapter);
                chatAdapter.notifyDataSetChanged();
                conversationListView.setSelection(chatList.size());
            } else {
                chatAdapter.notifyDataSetChanged();
                if (listScrollState) {
                    conversationListView.setSelection(chatList.size());
                }
            }
        }
    };


    /**
     * Receives the whole server list, including rows already shown, and writes each one to the
     * database in the background after applying the same three fields again.
     */
    private class SaveMessageListTask extends AsyncTask<Void,Void,Void>{
        private List<Map<String,Object>> msgList;

        public SaveMessageListTask(List<Map<String,Object>> msgList){
            this.msgList = msgList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for(Map<String,Object> mMap : msgList){
                mMap.put("state", "send_success");
                mMap.put("roomId", roomId);
                mMap.put("roomType", "business");
                saveRoomChat(mMap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * GlobeHandler 查询业务消息列表
     */
    private BaseHttpHandler messageHandler= new BaseHttpHandler() {
        // Handles the history reply for pull-down when online: on errcode 0 each row is tagged,
        // saved and gathered into tempChatList, then refreshHistory merges them into chatList.
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
            String errorCode = MapUtil.getString(messageMap, "errcode");
            if ("0".equals(errorCode)) {
                Map<String, Object> dataMap = MapUtil.getMap(messageMap, "data");
                List<Map<String, Object>> syncListData = MapUtil.getList(dataMap, "messages");

                // Cleared so that refreshHistory and TYPE_REF_MORE see only this reply's rows.
                tempChatList.clear();

                for (Map<String, Object> mMap : syncListData) {
                    mMap.put("state", "send_success");
                    mMap.put("roomId", roomId);
                    mMap.put("roomType", "business");
                    saveRoomChat(mMap);
                    // Server history is oldest-first; prepending builds tempChatList newest-first,
                    // and refreshHistory prepends each row so chatList stays oldest-first.
                    tempChatList.add(0, mMap);
                }

               refreshHistory();
            }
        }
    };


    /**
     * Works like the merge step in getMoreView but leaves currentPageIndex unchanged. Worked
     * example: a reply A, B, C becomes tempChatList C, B, A, and prepending each in turn gives A,
     * B, C ahead of the old first row.
     */
    private void refreshHistory(){
        for (Map<String, Object> chatMap : tempChatList) {
            boolean dbFlag = isInChatData(chatMap);
            if (!dbFlag) {
                chatList.add(0, chatMap);
            }
        }
        int chatSize = chatList.size();
        if (chatSize > 0) {
            // 存储最早消息的发送时间
            Map<String, Object> currentMap = chatList.get(0);
            currentSendTime = MapUtil.getString(currentMap, "sentTime");
        }
        // The same TYPE_REF_MORE path as the offline load refreshes the adapter and closes the
        // pull indicator.
        refreshGroupChat.sendEmptyMessage(TYPE_REF_MORE);
    }
}
