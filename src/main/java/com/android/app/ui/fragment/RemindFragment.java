/*
 * Shows the signed-in member's reminders as a filterable, paged list. On start it first shows
 * reminders cached in the local database. On each resume and on a broadcast it asks the server for
 * the first page, replaces the list and writes it back to the database. Scrolling to the end
 * fetches the next page, starting after the last row's alertId. Every load ends in message 0 on
 * refreshRemindHandler, which binds remindListData to the adapter. initView must run before
 * initData and the handlers, because they use the views it looks up.
 */
package com.android.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.app.db.GlobalDB;
import com.android.app.event.BasicProtocol;
import com.android.app.global.UrlData;
import com.android.app.manager.MessageManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.RemindDetail;
import com.android.app.ui.activity.SendRemindActivity;
import com.android.app.ui.adapter.RemindAdapter;
import com.android.app.ui.view.ListViewRemind;
import com.android.app.ui.view.RemindSlideView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class RemindFragment extends MyBaseFragment {
    private Context mContext;

    private ImageView corporationLogo;

    private RelativeLayout titleLayout;

    // remind View
    private ImageView msgOperatorBtn;

    private View remindBackgroud;

    private RelativeLayout remindTitle;

    private TextView SelectAll;

    private TextView SelectReceived;

    private TextView SelectSent;

    private ImageView screenRemindIcon;

    private RelativeLayout screenRemindLayout;

    private LinearLayout selectRemindLayout;

    private View remindSelectBackgroud;

    private ListViewRemind remindListView;

    private RelativeLayout noRemindLayout;

    private RemindAdapter remindAdapter;

    private List<Map<String, String>> remindListData;

    private String viewString;

    private Map<String, String> protocolParam;

    private DisplayMetrics displayMetrics;

    private GlobalDB globalDB;

    private MyReceiver myReceiver;

    /**
     * Guards against overlapping next-page requests. The scroll listener clears it before
     * requestNextpageRemind, and it is set back to true by a successful next page and by every
     * refresh message.
     */
    private boolean isRequestNextpageFinish = true;

    private String unReadCount = "";

    private final int TYPE_REMIND_REF = 0;

    /**
     * Current filter (1 all, 2 received, 3 sent). GetRemindListTask uses it to pick the database
     * query, and getCurrentSelectParams turns it into the server's type letter.
     */
    private int currentSelect = 1;

    private final int TYPE_SELECT_ALL = 1;

    private final int TYPE_SELECT_RECEIVED = 2;

    private final int TYPE_SELECT_SENT = 3;

    /**
     * Lets onResume skip one server reload. onItemClick clears it before opening a detail screen,
     * and onResume sets it back to true, so only the resume after that screen skips the request.
     */
    private boolean isRefreshList = true;

    @Override
    public int getRootViewId() {
        return R.layout.f_remind_layout;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {

        mContext = getActivity();
        globalDB = GlobalDB.getInstance(mContext);
        corporationLogo = (ImageView) rootView
                .findViewById(R.id.corporation_logo);
        titleLayout = (RelativeLayout) rootView
                .findViewById(R.id.main_ll_boxtop_contacts);
        msgOperatorBtn = (ImageView) rootView.findViewById(R.id.add_remind);
        // remindBackgroud and remindSelectBackgroud are the same view (remind_select_background).
        // This one listener closes the filter dropdown when the dim background is tapped.
        msgOperatorBtn.setOnClickListener(onClickListener);

        remindBackgroud = rootView.findViewById(R.id.remind_select_background);
        remindBackgroud.setOnClickListener(onClickListener);

        SelectAll = (TextView) rootView.findViewById(R.id.display_all);
        // The filter options react to focus, not clicks. Opening the dropdown requests focus on
        // the current option, and moving focus is what changes the filter.
        SelectAll.setOnFocusChangeListener(focusChangeListener);
        SelectReceived = (TextView) rootView.findViewById(R.id.my_receive);
        SelectReceived.setOnFocusChangeListener(focusChangeListener);
        SelectSent = (TextView) rootView.findViewById(R.id.my_send);
        SelectSent.setOnFocusChangeListener(focusChangeListener);
        screenRemindLayout = (RelativeLayout) rootView
                .findViewById(R.id.select_remind);
        screenRemindIcon = (ImageView) rootView
                .findViewById(R.id.select_remind_icon);
        selectRemindLayout = (LinearLayout) rootView
                .findViewById(R.id.select_remind_layout);
        remindSelectBackgroud = rootView
                .findViewById(R.id.remind_select_background);
        screenRemindLayout.setOnClickListener(onClickListener);

        remindTitle = (RelativeLayout) rootView.findViewById(R.id.remind_title);

        // remind text
        noRemindLayout = (RelativeLayout) rootView
                .findViewById(R.id.none_remind_layout);
        setNoRemindSize(rootView);

        // remind list
        remindListView = (ListViewRemind) rootView
                .findViewById(R.id.remind_list);
        remindListView.setOnItemClickListener(onItemClickListener);
        remindListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fires only when the scroll stops with the last row visible; with an empty
                    // list getCount() - 1 is -1, which getLastVisiblePosition() also returns then,
                    // so an empty list is checked below before requestNextpageRemind.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // No paging while a row is slid open or a page is still pending. The
                        // empty-list check also keeps requestNextpageRemind from reading index -1.
                        if (!isSlideViewOn() && isRequestNextpageFinish == true
                                && remindListData != null && !remindListData.isEmpty()) {
                            isRequestNextpageFinish = false;
                            requestNextpageRemind();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });

        setBackColor(mContext, (RelativeLayout) rootView
                .findViewById(R.id.main_ll_boxtop_contacts),
                (TextView) rootView.findViewById(R.id.message_title));
    }

    /**
     * Sizes the empty-state views from the screen size. For example, on a 1080x1920 screen the
     * image becomes 810x1440 and the text's top margin is 9*1920/16 = 1080 pixels.
     */
    private void setNoRemindSize(View rootView) {
        // 背景的宽度和高度是屏幕的四分之三
        // 文字的从距离上端的9/16屏幕的高度开始
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        ImageView defaultImage = (ImageView) rootView
                .findViewById(R.id.defalut_image);
        LayoutParams mParams = (LayoutParams) defaultImage.getLayoutParams();
        // Multiplying before dividing keeps the integer result exact for as long as possible;
        // dividing first would truncate to widthPixels/4 before scaling.
        mParams.width = 3 * displayMetrics.widthPixels / 4;
        mParams.height = 3 * displayMetrics.heightPixels / 4;
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView noneRemindText = (TextView) rootView
                .findViewById(R.id.none_remind_text);
        LayoutParams noneRemindParams = (LayoutParams) noneRemindText
                .getLayoutParams();
        noneRemindParams.topMargin = 9 * displayMetrics.heightPixels / 16;
        TextView extRemindText = (TextView) rootView
                .findViewById(R.id.ext_remind_text);
        LayoutParams extRemindRemindParams = (LayoutParams) extRemindText
                .getLayoutParams();
        // 对齐加入的文本控件
        extRemindRemindParams.addRule(RelativeLayout.BELOW,
                noneRemindText.getId());
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The arguments must carry a "url" string. BasicProtocol parses its parameters, and the
        // noHeader and noFooter flags hide the title bar and the host's radio group.
        viewString = getArguments().getString("url");
        BasicProtocol protocol = new BasicProtocol(viewString);
        protocolParam = protocol.getParams();
        boolean noTitle = MapUtil.getBoolean(protocolParam, "noHeader");
        boolean noFooter = MapUtil.getBoolean(protocolParam, "noFooter");
        setTitleLayoutVisible(titleLayout, noTitle);
        ((HomeActivity) mContext).setRadiogroupVisible(noFooter);

        // Starts with an empty list so the scroll listener and handlers never see null before the
        // first load finishes.
        remindListData = ObjectFactory.newArrayList();
        // The receiver is registered on the activity here and unregistered in onDestroy; the two
        // calls must stay paired.
        registerMethod();
        initCorpLogo(corporationLogo);
        // Shows the cached reminders first. The server request that replaces them comes from
        // onResume.
        new GetRemindListTask().execute();

    }

    @Override
    public void onResume() {

        if (isRefreshList) {
            requestRemindList();
        }
        isRefreshList = true;
        // The running flag is true only between onResume and onPause.
        MessageManager.getInstance(mContext).setRmdFragmentRunning(true);
        super.onResume();
    }

    @Override
    public void onPause() {

        MessageManager.getInstance(mContext).setRmdFragmentRunning(false);
        super.onPause();
    }

    private int getUnreadCount() {
        int mCount = 0;
        for (Map<String, String> map : remindListData) {
            mCount += MapUtil.getInt(map, "unread");
        }

        return mCount;
    }

    /**
     * 判断滑动item有没有被打开
     */
    private boolean isSlideViewOn() {

        boolean slideOn = false;
        if (remindListView != null) {

            int childCount = remindListView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RemindSlideView mSlideView = (RemindSlideView) remindListView
                        .getChildAt(i);
                int slideState = mSlideView.getSlideState();
                // states 1 and 2 mean the item is slid open
                if ((slideState == 1)
                        || (slideState == 2)) {
                    return true;
                }
            }

        }

        return slideOn;
    }

    /**
     * Handles the first-page response. On errcode "0" it replaces the whole list with "alerts",
     * refreshes the UI and saves the list. On any other code it only refreshes, so the current
     * list stays on screen.
     */
    private BaseHttpHandler remindUrlListHandler = new BaseHttpHandler() {

        @Override
        public void onMessageHandle(Message msg) {

            @SuppressWarnings("unchecked")
            Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
            String resultCode = MapUtil.getString(messageMap, "errcode");
            if ("0".equals(resultCode)) {
                remindListData = MapUtil.getList(messageMap, "alerts");
                refreshRemindHandler.sendEmptyMessage(0);

                // The saved list is the same object the adapter now holds. SaveRemindListTask adds
                // a "memberId" entry to each of these maps.
                new SaveRemindListTask(remindListData).execute();

            } else {
                refreshRemindHandler.sendEmptyMessage(0);
            }

        }

    };

    /**
     * Requests the first page for the current filter. Unlike requestNextpageRemind it sends no
     * startAlertId.
     */
    public void requestRemindList() {

        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("type", getCurrentSelectParams());
        String memberId = MapUtil.getString(UserInfoManager.getInstance()
                .getUserInfo(), "memberId");
        paramsMap.put("memberId", memberId);

        /* 拼接URL并调用数据服务器 */
        String remindUrl = (String) UrlData.getUrlData().get("api_0040");
        HttpAsyncTask task = TaskFactory.createTask(remindUrlListHandler,
                remindUrl, paramsMap);

        HttpController.getInstance().execute(task);

    }

    /**
     * Handles a next-page response. Rows are appended in place to remindListData, and the adapter
     * receives the grown list through message 0.
     */
    private BaseHttpHandler nextRemindListHandler = new BaseHttpHandler() {

        @SuppressWarnings("unchecked")
        @Override
        public void onMessageHandle(Message msg) {

            Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
            String resultCode = MapUtil.getString(messageMap, "errcode");
            if ("0".equals(resultCode)) {
                List<Map<String, String>> tempRemindList = MapUtil.getList(
                        messageMap, "alerts");
                remindListData.addAll(tempRemindList);
                refreshRemindHandler.sendEmptyMessage(0);
                isRequestNextpageFinish = true;
                // SaveRemindListTask first deletes every stored remind for the member, so the
                // whole loaded list is saved, not only the new page.
                new SaveRemindListTask(remindListData).execute();
            }
        }
    };

    /**
     * Asks for the page after the last loaded row. With 20 rows, the alertId of index 19 becomes
     * startAlertId. The list must not be empty, or get(-1) throws; the scroll listener checks
     * this.
     */
    private void requestNextpageRemind() {

        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        String alertId = MapUtil.getString(remindListData.get(remindListData
                .size() - 1), "alertId");
        paramsMap.put("startAlertId", alertId);
        paramsMap.put("type", getCurrentSelectParams());
        String memberId = MapUtil.getString(UserInfoManager.getInstance()
                .getUserInfo(), "memberId");
        paramsMap.put("memberId", memberId);
        /* 拼接URL并调用数据服务器 */
        String messageUrl = (String) UrlData.getUrlData().get("api_0040");
        HttpAsyncTask task = TaskFactory.createTask(nextRemindListHandler,
                messageUrl, paramsMap);

        HttpController.getInstance().execute(task);
    }

    /**
     * Created in a field initializer, so it runs on the looper of the thread that constructs the
     * fragment. All list and visibility updates after database and network loads go through
     * message 0 here.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler refreshRemindHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    // The adapter is created on the first message. Later messages pass it the
                    // current list, which may be a new object after a full reload.
                    if (remindAdapter == null) {
                        remindAdapter = new RemindAdapter(getActivity(),
                                remindListData);
                        remindListView.setAdapter(remindAdapter);
                    } else {
                        remindAdapter.setRemindListData(remindListData);
                    }

                    if (remindListData != null && remindListData.size() > 0) {
                        remindTitle.setVisibility(View.VISIBLE);
                        noRemindLayout.setVisibility(View.GONE);
                    } else {
                        // The empty-state layout replaces the title only under the "all" filter.
                        // With an empty received or sent result, the title and its filter dropdown
                        // keep their current visibility.
                        if (currentSelect == 1) {
                            noRemindLayout.setVisibility(View.VISIBLE);
                            remindTitle.setVisibility(View.GONE);
                        }
                    }
                    isRequestNextpageFinish = true;
                    break;
                default:
                    break;
            }
        }
    };

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // 发送提醒
                case R.id.add_remind:
                    IntentUtil.startActivity(mContext, SendRemindActivity.class,
                            null);
                    break;
                // 选择列表打开与关闭
                case R.id.select_remind:
                    // Toggles the filter dropdown and its dim background together, flipping the
                    // arrow icon to match.
                    if (selectRemindLayout.getVisibility() == View.GONE) {

                        screenRemindIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ico_remind_up));
                        selectRemindLayout.setVisibility(View.VISIBLE);
                        remindSelectBackgroud.setVisibility(View.VISIBLE);
                        // 打开时给当前选项设置焦点
                        if (currentSelect == TYPE_SELECT_ALL) {
                            SelectAll.requestFocus();
                        } else if (currentSelect == TYPE_SELECT_RECEIVED) {
                            SelectReceived.requestFocus();
                        } else if (currentSelect == TYPE_SELECT_SENT) {
                            SelectSent.requestFocus();
                        }
                    } else {
                        screenRemindIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ico_remind_down));
                        selectRemindLayout.setVisibility(View.GONE);
                        remindSelectBackgroud.setVisibility(View.GONE);
                    }

                    break;
                // Closes the dropdown without changing the filter.
                case R.id.remind_select_background:
                    screenRemindIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ico_remind_down));
                    selectRemindLayout.setVisibility(View.GONE);
                    remindSelectBackgroud.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs a database reload on every focus change, whether focus is gained or lost; only gaining
     * focus changes currentSelect. A filter change reloads only the local cache, and the server is
     * asked with the new type at the next requestRemindList.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            switch (v.getId()) {
                case R.id.display_all:
                    if (hasFocus) {
                        currentSelect = TYPE_SELECT_ALL;
                    }
                    new GetRemindListTask().execute();
                    break;
                case R.id.my_receive:
                    if (hasFocus) {
                        currentSelect = TYPE_SELECT_RECEIVED;
                    }
                    new GetRemindListTask().execute();
                    break;
                case R.id.my_send:
                    if (hasFocus) {
                        currentSelect = TYPE_SELECT_SENT;
                    }
                    new GetRemindListTask().execute();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Taps on a row slid open (state 1 or 2) are ignored. The position indexes remindListData
     * directly, so list rows and data rows must line up one to one.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position,
                long id) {

            switch (listView.getId()) {
                case R.id.remind_list:

                    RemindSlideView slideView = (RemindSlideView) view;

                    int slideState = slideView.getSlideState();

                    if (slideState != 2
                            && slideState != 1) {

                        // Cleared before opening the detail screen so the following onResume does
                        // not replace the list from the server.
                        isRefreshList = false;
                        Map<String, String> remindItem = remindListData
                                .get(position);

                        String isRevoked = MapUtil.getString(remindItem,
                                "revoked");
                        // Revoked reminders, marked "1" or "true", do not open a detail screen.
                        if ("1".equals(isRevoked) || "true".equals(isRevoked)) {
                            return;
                        }

                        IntentUtil.startActivity(getActivity(),
                                RemindDetail.class, remindItem);
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Maps the filter to the server's type letter: 1 gives "A", 2 gives "R", and any other value
     * gives "S".
     */
    private String getCurrentSelectParams() {

        if (currentSelect == TYPE_SELECT_ALL) {
            return "A";
        } else if (currentSelect == TYPE_SELECT_RECEIVED) {
            return "R";
        } else {
            return "S";
        }

    }

    /**
     * 异步保存提醒
     */
    private class SaveRemindListTask extends AsyncTask<Void, Void, Void> {

        private List<Map<String, String>> remindList;

        public SaveRemindListTask(List<Map<String, String>> remindList) {
            super();
            this.remindList = remindList;
        }

        @Override
        protected Void doInBackground(Void... params) {

            String memberId = MapUtil.getString(UserInfoManager.getInstance()
                    .getUserInfo(), "memberId");

            // Deleting first means each save holds exactly the list passed in, which is why the
            // next-page handler saves the whole loaded list.
            globalDB.deleteAllRemind(memberId);
            for (Map<String, String> roomMap : remindList) {

                roomMap.put("memberId", memberId);
                globalDB.saveRemindList(roomMap);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (remindList.size() > 0) {
                Intent intent = new Intent();
                intent.setAction("com.service.AlertService");
                intent.putExtra("Msg", "remindfragment");
                mContext.sendBroadcast(intent);
            }

            super.onPostExecute(result);
        }

    }

    /**
     * 异步获取提醒
     */
    private class GetRemindListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            String memberId = MapUtil.getString(UserInfoManager.getInstance()
                    .getUserInfo(), "memberId");

            // 1 means all, 2 received, any other value sent, matching the TYPE_SELECT constants.
            if (currentSelect == 1) {
                remindListData = globalDB.getRemindList(memberId);
            } else if (currentSelect == 2) {
                remindListData = globalDB.getReceiveRemindList(memberId);
            } else {
                remindListData = globalDB.getSentRemindList(memberId);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            refreshRemindHandler.sendEmptyMessage(0);
        }

    }

    /**
     * 广播接收事件
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.android.app.ui.fragment.RemindFragment".equals(action)) {
                requestRemindList();
            }
        }
    }

    private void registerMethod() {
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.app.ui.fragment.RemindFragment");
        getActivity().registerReceiver(myReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // 注销在registerMethod()中注册的广播
        super.onDestroy();
        // Relies on getActivity() still returning the host here, and on registerMethod having run
        // in initData.
        getActivity().unregisterReceiver(myReceiver);

    }

}
