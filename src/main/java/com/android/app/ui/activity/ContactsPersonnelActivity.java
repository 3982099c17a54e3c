/*
 * Runs a paged personnel search by name against the CONTACT_SEARCH endpoint and lists the matches.
 * The first page is fetched in initData with the keyword passed in the intent. Further pages load
 * when a scroll stops on the last row, and the IME search action restarts at page 1.
 * contactSearchHandler appends non-empty pages to listItems and rebuilds the adapter, and steps
 * currentPage back when a request fails. keyWord, currentPage and listItems are the state the
 * listeners, getData and the handler share.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.SearchSqlAdapter;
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

public class ContactsPersonnelActivity extends MyBaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private ListView contactsSearchList;
    private EditText etKeyWord;
    private String keyWord;
    /**
     * Page of the next request; the scroll listener raises it and the handler lowers it again
     * after a failure.
     */
    private int currentPage = 1;
    private SearchSqlAdapter mSqlAdapter;
    private String isolationId;
    /**
     * Rows from every page loaded for the current keyword; cleared on an empty keyword or a fresh
     * search.
     */
    private List<Map<String, String>> listItems = new ArrayList<>();
    private List<Map<String, String>> searchList;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView cancelSearch = (TextView) findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(this);
        etKeyWord = (EditText) findViewById(R.id.et_key_word);
        contactsSearchList = (ListView) findViewById(R.id.myListView_contactSearch);
        contactsSearchList.setOnScrollListener(onScrollListener);
        contactsSearchList.setDividerHeight(0);
        etKeyWord.addTextChangedListener(this);
        etKeyWord.setOnEditorActionListener(this); //设置输入法点击完成事件
    }

    private BaseHttpHandler contactSearchHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> searchResultMap = (Map<String, Object>) msg.obj;
            String errorCode = MapUtil.getString(searchResultMap, "errcode");
            // Only errcode "200" is success; a successful but empty data list adds nothing and
            // keeps the page number as it is.
            if ("200".equals(errorCode)) {
                searchList = MapUtil.getList(searchResultMap, "data");
                if (searchList.size() > 0) {
                    listItems.addAll(searchList);
                    // A fresh adapter covering all accumulated rows, with the current keyWord,
                    // replaces the old one after each page.
                    mSqlAdapter = new SearchSqlAdapter(ContactsPersonnelActivity.this, listItems, keyWord);
                    contactsSearchList.setAdapter(mSqlAdapter);
                }
            } else {
                // Rolls back the increment from the scroll listener so the same page is asked for
                // again on the next scroll to the bottom; page 1 stays at 1, e.g. a failed page 4
                // leaves currentPage at 3.
                if (currentPage != 1) {
                    currentPage--;
                }
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            // Same rollback for exceptions, after the base handler has run.
            super.onExceptionHandle(msg);
            if (currentPage != 1) {
                currentPage--;
            }
        }
    };

    /**
     * The parameter, not the field, goes into the page object; both callers pass the field, so
     * they agree. The body also carries the user's memberId and spId and isolationId as
     * businessType, and the response goes to contactSearchHandler.
     */
    private void getData(int currentPage) {
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");
        String spId = MapUtil.getString(userInfo, "spId");
        Map<String, String> domains = UrlData.getUrlData();
        String searchUrl = MapUtil.getString(domains, "CONTACT_SEARCH");
        JSONObject contentJson = new JSONObject();
        contentJson.put("spId", spId);
        contentJson.put("businessType", isolationId);
        // This endpoint takes the keyword under name, with a page size of "20".
        contentJson.put("name", keyWord);
        contentJson.put("isApp", "1");
        contentJson.put("view", "true");
        contentJson.put("memberId", memberId);
        JSONObject pageJson = new JSONObject();
        pageJson.put("page", currentPage);
        pageJson.put("pageSize", "20");
        contentJson.put("page", pageJson);
        HttpAsyncTask task = TaskFactory.createTask(contactSearchHandler, searchUrl, contentJson.toJSONString());
        HttpController.getInstance().execute(task);
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 当停止滚动时候触发
            if (scrollState == SCROLL_STATE_IDLE) {
                // 判断滚动到最底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // The page is raised first and then requested; failure handling relies on this
                    // order to step it back.
                    currentPage = currentPage + 1;
                    getData(currentPage);
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    };


    @Override
    public void initData(Bundle savedInstanceState) {
        AssetsConfigHelper assetsConfigHelper = AssetsConfigHelper.getInstance(BaseApp.getApp());
        // isolationId is read from the assets config and sent as businessType.
        isolationId = assetsConfigHelper.getIsolationId();
        Intent intent = getIntent();
        if (intent != null) {
            keyWord = intent.getStringExtra("keyWord");
        }
        // Fires onTextChanged through the watcher added in initView, so keyWord ends up as the
        // trimmed field text; an absent extra leaves the field empty and the list cleared.
        etKeyWord.setText(keyWord);
        currentPage = 1;
        getData(currentPage);
    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_contacts_personnel;
    }

    /**
     * The cancel text and the back icon both close the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_search:
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // keyWord follows each edit, trimmed; typing alone never searches, only the IME search
        // action does.
        keyWord = etKeyWord.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            // An empty keyword drops all rows and shows an empty list.
            listItems.clear();
            mSqlAdapter = new SearchSqlAdapter(ContactsPersonnelActivity.this, listItems, keyWord);
            contactsSearchList.setAdapter(mSqlAdapter);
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
            // Starts over at page 1 with an empty list so results replace earlier ones; with an
            // empty keyword only the keyboard is hidden.
            if (!TextUtils.isEmpty(keyWord)) {
                currentPage = 1;
                listItems.clear();
                getData(currentPage);
            }
            return true;
        }
        return false;
    }
}
