/*
 * Runs a paged department search against the contactSearchGroupsUrl endpoint and shows the results
 * in a list. initData takes the starting keyword from the intent and fetches page 1. The IME
 * search action restarts from page 1 with the typed keyword, and stopping a scroll on the last row
 * asks for the next page. The handler appends each non-empty page to listItems and rebuilds the
 * adapter, and rolls currentPage back on failure. keyWord, currentPage and listItems are shared by
 * the text watcher, scroll listener, request builder and handler.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.SearchGoupSqlAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.BaseApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsGroupsActivity extends MyBaseActivity implements View.OnClickListener,TextWatcher,TextView.OnEditorActionListener{

    private ListView contactsSearchList;
    private EditText etKeyWord;
    private String keyWord;
    private LinearLayout llTitle;
    /**
     * Page number sent with the next request; starts at 1 and is reset to 1 by every new search.
     */
    private int currentPage = 1;
    private SearchGoupSqlAdapter searchGoupSqlAdapter;
    private String isolationId;
    /**
     * Rows loaded so far for the current keyword across all pages; cleared when the keyword
     * becomes empty or a new search starts.
     */
    private List<Map<String,String>> listItems = new ArrayList<>();
    private List<Map<String,String>> searchList;
    private TextView tvTitle;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView cancelSearch = (TextView) findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etKeyWord = (EditText) findViewById(R.id.et_key_word);
        contactsSearchList = (ListView)findViewById(R.id.myListView_contactSearch);
        contactsSearchList.setOnScrollListener(onScrollListener);
        contactsSearchList.setDividerHeight(0);
        tvTitle.setText("部门");
        etKeyWord.addTextChangedListener(this);
        etKeyWord.setOnEditorActionListener(this); //设置输入法点击完成事件

    }

    /**
     * Receives the responses to requestSearchGroupsList; the body arrives as a map whose errcode
     * and data entries decide what happens.
     */
    private BaseHttpHandler handler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> searchResultMap = (Map<String, Object>) msg.obj;
            String errorCode = MapUtil.getString(searchResultMap, "errcode");
            // Only errcode "200" counts as success; an empty data list leaves the shown list
            // untouched and does not roll the page back.
            if ("200".equals(errorCode)) {
                searchList = MapUtil.getList(searchResultMap, "data");
                if (searchList.size() > 0) {
                    listItems.addAll(searchList);
                    // The adapter is rebuilt over the whole accumulated list, with the current
                    // keyWord, each time a page arrives.
                    searchGoupSqlAdapter = new SearchGoupSqlAdapter(ContactsGroupsActivity.this, listItems,keyWord);
                    contactsSearchList.setAdapter(searchGoupSqlAdapter);
                }
            } else {
                // Undoes the scroll listener's increment so the next scroll to the bottom asks for
                // the same page again; for example, a failed page 3 leaves currentPage at 2, while
                // page 1 is never decremented.
                if (currentPage != 1) {
                    currentPage--;
                }
            }
        }
        @Override
        protected void onExceptionHandle(Message msg) {
            // Same rollback when the request throws, after the base handler's own handling.
            super.onExceptionHandle(msg);
            if (currentPage != 1) {
                currentPage--;
            }
        }
    };

    /**
     * Builds the body from the user's memberId and spId, isolationId as businessType, keyWord and
     * currentPage, then runs it asynchronously with the result going to handler. For page 2 the
     * nested object is {"page":2,"pageSize":"20"}.
     */
    private void requestSearchGroupsList() {
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");
        String spId = MapUtil.getString(userInfo, "spId");
        Map<String, String> domain = UrlData.getUrlData();
        String searchUrl = MapUtil.getString(domain, "contactSearchGroupsUrl");
        JSONObject contentJson = new JSONObject();
        contentJson.put("spId", spId);
        contentJson.put("businessType", isolationId);
        contentJson.put("searchKey", keyWord);
        contentJson.put("isApp", "1");
        contentJson.put("view","true");
        contentJson.put("memberId", memberId);
        JSONObject pageJson = new JSONObject();
        pageJson.put("page", currentPage);
        pageJson.put("pageSize", "20");
        contentJson.put("page", pageJson);
        HttpAsyncTask task = TaskFactory.createTask(handler, searchUrl, contentJson.toJSONString());
        HttpController.getInstance().execute(task);
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 当停止滚动时候触发
            if (scrollState == SCROLL_STATE_IDLE) {
                // 判断滚动到最底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // Incremented before the request; the handler decrements it again if the
                    // request fails.
                    currentPage = currentPage + 1;
                    requestSearchGroupsList();
                }
            }

        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    };


    @Override
    public void initData(Bundle savedInstanceState) {
        // isolationId comes from the app's assets config and is sent as businessType with every
        // request.
        AssetsConfigHelper assetsConfigHelper = AssetsConfigHelper.getInstance(BaseApp.getApp());
        isolationId = assetsConfigHelper.getIsolationId();
        Intent intent = getIntent();
        if (intent!=null){
            keyWord = intent.getStringExtra("keyWord");
        }
        // The watcher added in initView is already attached, so this fires onTextChanged and
        // keyWord becomes the trimmed field text; with no extra the field is empty and the list is
        // cleared.
        etKeyWord.setText(keyWord);
        currentPage = 1;
        requestSearchGroupsList();
    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_contacts_personnel;
    }

    /**
     * The back icon and the cancel text both just close the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cancel_search:
                finish();
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // keyWord tracks every edit, trimmed; a non-empty keyword does not search by itself but
        // waits for the IME search action.
        keyWord = etKeyWord.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            listItems.clear();
            searchGoupSqlAdapter = new SearchGoupSqlAdapter(ContactsGroupsActivity.this, listItems,keyWord);
            contactsSearchList.setAdapter(searchGoupSqlAdapter);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // A new search starts over at page 1 with an empty list, so its results replace
            // earlier ones; with an empty keyword the action only hides the keyboard.
            if(!TextUtils.isEmpty(keyWord)){
                currentPage = 1;
                listItems.clear();
                requestSearchGroupsList();
            }
            // Returning true consumes the search action; other actions get default handling.
            return true;
        }
        return false;
    }
}
