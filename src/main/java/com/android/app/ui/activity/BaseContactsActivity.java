/*
 * Provides an abstract contacts screen with a paged main list and a paged keyword search, both
 * fetched from the DEPARTMENT_LIST URL. initView binds the shared views, builds the animations and
 * then lets the subclass add its own views. initData hands the intent data to the subclass, sizes
 * the search padding, loads page one and wires the listeners. On success each handler passes
 * data.list to the abstract updateUI or updateSearchUI, advances its page counter, and treats
 * fewer than pageCount rows as the last page. Focus on the search field swaps the title bar for
 * search mode, and clearing or cancelling returns to the main list.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.service.ContactsService;
import com.android.app.global.UrlData;
import com.android.app.ui.adapter.base.CommonAdapter;
import com.android.app.ui.view.PullRefreshListView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 通讯录界面
 */
public abstract class BaseContactsActivity extends MyBaseActivity {

    public static final String TYPE_GROUP = "GROUP";

    public static final String TYPE_MEMBER = "MEMBER";

    private RelativeLayout contactsTitleLayout, contactsLayout;

    private TextView cancelSearchTxtView;

    private TranslateAnimation mTitleAniOut, mTitleAniIn, mContactAniOut, mContactAniIn;

    protected PullRefreshListView contactsListView, searchContactsListView;
    /**
     * contactDataList backs the main list and searchContactDataList the search list; both are
     * created in initData, so they are null until then.
     */
    protected List<Map<String, Object>> contactDataList, searchContactDataList;
    protected CommonAdapter contactAdapter, searchContactAdapter;
    protected SparseArray<List<Map<String, String>>> contactsDataListSparseArray;

    protected TextView contactsTitleView;
    protected EditText searchInput;
    protected Context mContext;
    protected TextView rightFirstTxtView, rightSecondTxtView;
    protected View searchBackground, backLayout;
    protected ContactsService service;

    /**
     * Sent as pId on both the list and the search requests, and only when it is not empty.
     */
    protected String pId;// 父级部门ID

    /**
     * Next search page to request: reset to 1 on every keyword change and on cancel, and advanced
     * by the search handler after each successful page.
     */
    protected int searchCurPage = 1;

    private int pageCount = 20;  // 每页条数
    /**
     * Advances only after a successful page, so a failed or non-zero reply makes the next
     * load-more ask for the same page again.
     */
    protected int curPage = 1;   // 用于分页

    @Override
    public int getRootViewId() {
        return R.layout.activity_contacts_base;
    }

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {
        contactsTitleLayout = (RelativeLayout) parentView.findViewById(R.id.layout_title_bar);
        contactsTitleView = (TextView) parentView.findViewById(R.id.tv_contacts_title);
        rightFirstTxtView = (TextView) parentView.findViewById(R.id.tv_right_first);
        rightSecondTxtView = (TextView) parentView.findViewById(R.id.tv_right_second);
        contactsListView = (PullRefreshListView) parentView.findViewById(R.id.contacts_listview);
        searchContactsListView = (PullRefreshListView) parentView.findViewById(R.id.contacts_search_list_view);

        searchInput = (EditText) parentView.findViewById(R.id.et_search_keyword);
        searchBackground = (View) parentView.findViewById(R.id.search_background);
        cancelSearchTxtView = (TextView) parentView.findViewById(R.id.tv_cancel_search);

        contactsLayout = (RelativeLayout) parentView.findViewById(R.id.contact_layout);
        backLayout = parentView.findViewById(R.id.title_back);
        initAnimation();
        // initAnimation and the base views are ready before this hook runs, so subclasses can use
        // them here.
        initDiffView(parentView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        service = new ContactsService(mContext);
        setBackColor(mContext, contactsTitleLayout);
        Map<String, Object> receiveMap = (Map) IntentUtil.getData(getIntent());
        // Runs before the first request, so a pId set by the subclass is already part of page one.
        handleIntentData(receiveMap);
        RelativeLayout.LayoutParams layoutParmas = (RelativeLayout.LayoutParams) searchInput.getLayoutParams();
        int marginLeft = layoutParmas.leftMargin;
        int marginRight = layoutParmas.rightMargin;
        // The left padding restored when the search field loses focus is a quarter of the field's
        // width; for a screen width of 1080 with margins of 30 each, that gives (1080 - 60) / 4 =
        // 255.
        int searchInputWidth = displayMetrics.widthPixels - marginLeft - marginRight;
        searchPaddingLeft = searchInputWidth / 4;

        contactDataList = new ArrayList<>();
        searchContactDataList = new ArrayList<>();

        // The lists must exist before this call, because the response handler feeds rows into them
        // through updateUI.
        requestContactsList();  // 请求数据
        setListener();
    }

    // 请求通讯录列表
    private void requestContactsList() {
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        if (!TextUtils.isEmpty(pId))
            paramsMap.put("pId", pId);

        paramsMap.put("curPage", String.valueOf(curPage));
        paramsMap.put("pageCount", String.valueOf(pageCount));
        String contactUrl = MapUtil.getString(UrlData.getUrlData(), "DEPARTMENT_LIST");

        BaseHttpHandler handler = contactListHandler;
        Map param = paramsMap;
        HttpAsyncTask task = TaskFactory.createTask(handler, contactUrl, param);
        HttpController.getInstance().execute(task);
    }

    // 通讯录列表请求结果处理
    private BaseHttpHandler contactListHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
            String resultCode = MapUtil.getString(messageMap, "errcode");
            if ("0".equals(resultCode)) {
                Map<String, Object> data = MapUtil.getMap(messageMap, "data");
                List<Map<String, Object>> contactsList = MapUtil.getList(data, "list");

                // updateUI is called before curPage is incremented, so the subclass gets the page
                // number of the rows it just received (1 for the first page) and can tell
                // replacing from appending.
                updateUI(contactsList, curPage);
                // A full page of 20 rows leaves load-more enabled, while for example 7 rows marks
                // the end of the list.
                contactsListView.onLoadMoreComplete(contactsList.size() < pageCount);
                curPage += 1;
            } else {
                UIUtils.showToast(mContext, getResources().getString(R.string.http_exception));
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            // A failed request also ends the load-more state, and the toast shows msg.obj as text
            // when present, otherwise the request_failed string.
            contactsListView.onLoadMoreComplete(true);
            String errorMsg =
                    msg.obj == null ? getResources().getString(R.string.request_failed) : "" + msg.obj;
            UIUtils.showToast(mContext, errorMsg);
        }
    };

    /**
     * 刷新列表显示
     */
    public abstract void updateUI(List<Map<String, Object>> addressList, int p);

    /**
     * 初始化View
     */
    protected abstract void initDiffView(View parentView);

    /**
     * 初始化动画
     */
    private void initAnimation() {
        // The title slides up by its own full height, from Y 0 to -1.0 of itself; the contacts
        // layout moves by a tenth of its height, coming in from 0.1 below or from 0.1 above.
        mTitleAniOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mTitleAniIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // Sliding out takes 2000 ms, while sliding in and both contact animations take 500 ms.
        mTitleAniOut.setDuration(2000);
        mTitleAniIn.setDuration(500);

        mContactAniOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.0f);
        mContactAniIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.0f);
        mContactAniOut.setDuration(500);
        mContactAniIn.setDuration(500);
    }

    /**
     * 设置监听器
     */
    protected void setListener() {
        // 取消搜索
        cancelSearchTxtView.setOnClickListener(onClickListener);
        backLayout.setOnClickListener(onClickListener);
        searchBackground.setOnClickListener(onClickListener);

        contactsListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                // Pull-to-refresh only closes the refresh indicator; new rows come in through
                // load-more alone.
                contactsListView.onRefreshComplete();
            }

            @Override
            public void onLoadMore() {
                // Each load-more asks for the page held in curPage, which the handler has already
                // advanced.
                requestContactsList();
            }
        });

        searchContactsListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

            @Override
            public void onPullRefresh() {
                searchContactsListView.onRefreshComplete();
            }

            @Override
            public void onLoadMore() {
                String searchKeyword = searchInput.getText().toString().trim();
                // Reads the field's current text and the searchCurPage field as last advanced by
                // the search handler.
                requestSearchList(searchKeyword, searchCurPage);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change of the trimmed text starts a new request for page 1, so each
                // keystroke restarts the search from its first page.
                String key = s.toString().trim();
                if (key.length() > 0) {
                    searchBackground.setVisibility(View.GONE);
                    searchContactsListView.setVisibility(View.VISIBLE);
                    searchContactsListView.setFocusableInTouchMode(true);
                    contactsListView.setVisibility(View.GONE);
                    searchCurPage = 1;
                    requestSearchList(key, 1);
                } else {
                    searchBackground.setVisibility(View.VISIBLE);
                    searchContactsListView.setVisibility(View.INVISIBLE);
                    contactsListView.setVisibility(View.VISIBLE);
                    contactsListView.setFocusableInTouchMode(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cancelSearchTxtView.setVisibility(View.VISIBLE);
                    // While focused, the left padding shrinks to 15 px; on losing focus it goes
                    // back to the computed searchPaddingLeft.
                    searchInput.setPadding(15, searchInput.getPaddingTop(),
                            searchInput.getPaddingRight(), searchInput.getPaddingTop());
                    contactsTitleLayout.startAnimation(mTitleAniOut);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            contactsTitleLayout.setVisibility(View.GONE);
                            contactsLayout.setAnimation(mContactAniOut);
                            searchBackground.setVisibility(View.VISIBLE);
                        }
                    };
                    // run() is called directly, so its body executes at once on this thread, right
                    // after the title animation starts, rather than when the animation ends.
                    task.run();
                    showKeyboard(mContext, searchInput);
                } else {
                    cancelSearchTxtView.setVisibility(View.GONE);
                    searchInput.setPadding(searchPaddingLeft, searchInput.getPaddingTop(),
                            searchInput.getPaddingRight(), searchInput.getPaddingTop());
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
                    // Clearing the text fires the text watcher's empty branch, which puts the main
                    // list back before the steps below.
                    searchInput.setText("");
                    hideKeyboard(mContext, searchInput);
                    // Runs after the task body, so the search background ends up hidden even
                    // though the task set it visible.
                    searchBackground.setVisibility(View.GONE);
                    // When no contacts have loaded, the main list is hidden too rather than shown
                    // empty.
                    if (contactDataList.size() == 0 || contactDataList.isEmpty()) {
                        contactsListView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;

                case R.id.tv_cancel_search:
                case R.id.search_background:
                    // cancelSearchContact clears the field's focus, which in turn runs the
                    // focus-lost branch that restores the title bar and the main list.
                    cancelSearchContact();
                    break;

                default:
                    break;
            }
        }
    };

    private int searchPaddingLeft = 0;

    /**
     * Shows the soft keyboard for the given view with no extra flags; the view is expected to hold
     * focus.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Hides the keyboard through the window token of the given view, whatever view currently has
     * focus.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void cancelSearchContact() {
        hideKeyBoard();
        // Only the search data is cleared here; the main list data and curPage are kept, so the
        // main list resumes where it stopped.
        searchContactDataList.clear();
        searchInput.clearFocus();
        // Scrolls the main list back to its top row.
        contactsListView.setSelection(0);
        searchCurPage = 1;
    }

    // 请求搜索结果
    private void requestSearchList(String searchKeyword, int searchCurPage) {
        if (searchCurPage == 1) {
            // Page 1 starts a new search, so earlier results are dropped before the request is
            // sent.
            searchContactDataList.clear();
        }

        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("searchKey", searchKeyword);
        if (!TextUtils.isEmpty(pId))
            paramsMap.put("pId", pId);

        paramsMap.put("curPage", String.valueOf(searchCurPage));
        String searchContactsUrl = MapUtil.getString(UrlData.getUrlData(), "DEPARTMENT_LIST");
        BaseHttpHandler handler = searchContactHandler;
        Map param = paramsMap;
        HttpAsyncTask task = TaskFactory.createTask(handler, searchContactsUrl, param);
        HttpController.getInstance().execute(task);
    }

    // 搜索请求结果处理
    private BaseHttpHandler searchContactHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            dismissLoadingDialog();
            Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
            String errorCode = MapUtil.getString(messageMap, "errcode");
            if ("0".equals(errorCode)) {
                // Search results are read from data.list, the same as the main list.
                Map<String, Object> data = MapUtil.getMap(messageMap, "data");
                List<Map<String, Object>> searchList = MapUtil.getList(data, "list");

                // The page counter is advanced through BaseContactsActivity.this because the
                // request method's parameter of the same name hides the field there.
                updateSearchUI(searchList);
                // Like the main list, fewer than 20 rows marks the last search page.
                searchContactsListView.onLoadMoreComplete(searchList.size() < pageCount);
                BaseContactsActivity.this.searchCurPage += 1;
            } else {
                UIUtils.showToast(mContext, getResources().getString(R.string.http_exception));
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            // A failed search only defers to the base handler's own behaviour.
            super.onExceptionHandle(msg);
        }
    };

    /**
     * 更新搜索结果列表
     */
    public abstract void updateSearchUI(List<Map<String, Object>> List);

    // 刷新搜索列表的选中状态
    protected void refreshSearchContactsSelectedItem() {
        // List positions are shifted by one, so data index i is checked at list position i + 1.
        for (int i = 0; i < searchContactDataList.size(); i++) {
            Map<String, Object> map = searchContactDataList.get(i);
            // An item counts as selected when its id matches one of the member ids built by
            // getSelectedList.
            if (getSelectedList().contains(MapUtil.getString(map, "id"))) {
                searchContactsListView.setItemChecked(i + 1, true);
            } else {
                searchContactsListView.setItemChecked(i + 1, false);
            }
        }
    }

    /**
     * 获取已选择的联系人列表
     */
    protected List<String> getSelectedList() {
        // Collects the memberId of each entry in the shared MainApp.mSelectedContactsList,
        // skipping entries with no memberId and keeping duplicates; a new list is built on every
        // call.
        List<String> list = new ArrayList<>();
        for (Map map : MainApp.mSelectedContactsList) {
            String memberId = MapUtil.getString(map, "memberId");
            if (!TextUtils.isEmpty(memberId))
                list.add(memberId);
        }
        return list;
    }

    /**
     * 通讯录根据需要处理初始化不同的数据
     */
    protected abstract void handleIntentData(Map<String, Object> dataMap);

}
