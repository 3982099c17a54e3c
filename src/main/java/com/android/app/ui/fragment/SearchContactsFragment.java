/*
 * Searches contacts by name and shows the results in a RecyclerView, 15 per page, loading further
 * pages when the user scrolls to the end. search starts a new query at page 1. The load-more
 * listener requests mCurPage for the same keyword. Each request builds a JSON body from the
 * logged-in user's memberId and spId plus the page settings. A response is applied only if it
 * belongs to the latest request: page 1 replaces the results and later pages append. Tapping a
 * result opens the contact detail screen with that contact's fields.
 */
package com.android.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.model.SearchContacts;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.adapter.SearchContactsAdapter;
import com.android.app.ui.view.LinearItemDecoration;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.BaseApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid213.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索联系人
 */
public class SearchContactsFragment extends MyBaseFragment {
    /**
     * The handler of the most recent request; replies delivered to any older handler are
     * discarded.
     */
    private SearchContactHandler searchContactHandler;
    private RefreshLayout refreshLayout;
    private Context mContext;
    private RecyclerView recyclerView;
    private SearchContactsAdapter searchContactsAdapter;
    /**
     * Holds every page loaded for the current keyword; adapter positions index directly into this
     * list.
     */
    private List<SearchContacts> searchContactsList = new ArrayList<>();
    private String mKeyword;
    private int mCurPage;
    private static final int PAGE_SIZE = 15;

    public static SearchContactsFragment newInstance() {
        SearchContactsFragment fragment = new SearchContactsFragment();
        return fragment;
    }

    public SearchContactsFragment() {
        // Created here so the field is non-null before any request has been made.
        searchContactHandler = new SearchContactHandler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public int getRootViewId() {
        return R.layout.fragment_search_contacts;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        refreshLayout = rootView.findViewById(R.id.srl_contacts_refreshLayout);
        // Only load-more is used, and it is not offered while the results do not fill the screen.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        recyclerView = rootView.findViewById(R.id.rv_search_contacts);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        LinearItemDecoration itemDecoration = new LinearItemDecoration(mContext)
                .color(getResources().getColor(R.color.gray_ea))
                .height(1)
                .margin(15, 15);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
        searchContactsAdapter = new SearchContactsAdapter(R.layout.item_search_contacts);
        recyclerView.setAdapter(searchContactsAdapter);
        setListener();
    }

    private void setListener() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // mCurPage is the next page to fetch. Each search sets it to 1 and it is raised by
                // one on each success.
                requestSearchList(mKeyword, mCurPage, PAGE_SIZE);
            }
        });

        searchContactsAdapter.setOnItemClickListener((adapter, view, position) -> {
            // position indexes searchContactsList, which the handler passes to the adapter as its
            // data, so both agree on positions.
            SearchContacts searchContacts = searchContactsList.get(position);

            String contactId = searchContacts.getId();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("contactId", contactId);
            paramsMap.put("enterdetail", "contact");
            paramsMap.put("memberId", searchContacts.getMemberId());
            paramsMap.put("avatar", searchContacts.getImageUrl());
            paramsMap.put("name", searchContacts.getName());
            paramsMap.put("mobile", searchContacts.getMobile());
            // All extras are strings, so the isIm value is converted with String.valueOf.
            paramsMap.put("isIm", String.valueOf(searchContacts.getIsIm()));

            IntentUtil.startActivity(mActivity, ContactDetailActivity.class, paramsMap);
        });

    }

    public void search(String keyword) {
        mKeyword = keyword;
        // The first page is requested with PAGE_SIZE like later pages. mCurPage is reset here, so
        // a new keyword starts counting from the first page.
        mCurPage = 1;
        requestSearchList(keyword, mCurPage, PAGE_SIZE);
    }

    private void requestSearchList (String keyword, int page, int pageSize) {

        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");
        String spId = MapUtil.getString(userInfo, "spId");


        String searchUrl = MapUtil.getString(UrlData.getUrlData(), "CONTACT_SEARCH");

        JSONObject contentJson = new JSONObject();
        contentJson.put("spId", spId);
        // businessType is the isolation id from the app's assets configuration; "name" carries the
        // keyword.
        contentJson.put("businessType", AssetsConfigHelper.getInstance(BaseApp.getApp()).getIsolationId());
        contentJson.put("name", keyword);
        contentJson.put("isApp", "1");
        contentJson.put("view", "true");
        contentJson.put("memberId", memberId);

        // Paging is sent as a nested object, e.g. {"page":2,"pageSize":15}.
        JSONObject pageJson = new JSONObject();
        pageJson.put("page", page);
        pageJson.put("pageSize", pageSize);

        contentJson.put("page", pageJson);
        // Each request gets its own handler, which records which page was requested so that a
        // response for page 1 can clear the old results; a reply whose handler is no longer the
        // current one is ignored.
        searchContactHandler = new SearchContactHandler();
        searchContactHandler.setCurPage(page);
        OkHttpAnsy.getInstance(mContext)
                .doPostJson(searchUrl, contentJson.toJSONString(), searchContactHandler);
    }

    class SearchContactHandler extends BaseHttpHandler {
        private int curPage;

        public void setCurPage(int curPage) {
            this.curPage = curPage;
        }

        @Override
        protected void onMessageHandle(Message msg) {
            // The footer is closed before the staleness check, so the loading indicator stops even
            // when the reply is ignored.
            refreshLayout.finishLoadMore();
            if (this != searchContactHandler) {
                return;
            }
            Map<String, Object> searchResultMap = (Map<String, Object>) msg.obj;
            Log.e("debugdebug", "onMessageHandle: " + searchResultMap);
            String errorCode = MapUtil.getString(searchResultMap, "errcode");
            // Success here is errcode "200". mCurPage is raised even when the page is empty, so
            // the next load-more asks for the following page.
            if ("200".equals(errorCode)) {
                mCurPage += 1;
                List<Map<String, String>> mapList = MapUtil.getList(searchResultMap, "data");
                // The raw maps are serialised back to JSON and parsed into SearchContacts objects
                // so the adapter gets typed rows.
                String jsonstring = JSON.toJSONString(mapList);
                List<SearchContacts> searchContacts = JSON.parseArray(jsonstring, SearchContacts.class);
                // A first-page reply clears earlier results. When it is also empty, the
                // empty-search view is set and the method returns before setNewData.
                if (curPage == 1) {
                    searchContactsList.clear();
                    searchContactsAdapter.notifyDataSetChanged();
                    if (searchContacts == null || searchContacts.size() == 0) {
                        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_search, null, false);
                        searchContactsAdapter.setEmptyView(emptyView);
                        return;
                    }
                }
                if (searchContacts != null && searchContacts.size() > 0) {
                    searchContactsList.addAll(searchContacts);
                }
                // The adapter is given the accumulated list: on page 1 just the new rows, on later
                // pages the old rows followed by the new ones.
                searchContactsAdapter.setNewData(searchContactsList);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            // Marks the load-more as failed; mCurPage is not raised, so the next load-more retries
            // the same page.
            refreshLayout.finishLoadMore(false);
        }
    }
}
