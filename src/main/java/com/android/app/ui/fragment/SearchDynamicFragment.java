/*
 * Shows keyword search results as a paged list. search() resets to page 0 and sends a GET through
 * OkHttpAnsy, and each scroll to the bottom loads the page in mCurPage. Each request gets a fresh
 * SearchDynamicHandler that remembers its page, and only the handler of the latest request applies
 * its reply. On success that reply bumps mCurPage and either replaces the list (page 0) or appends
 * to it, and it shows an empty view when page 0 is empty. Tapping a row opens its content URL in
 * MyWebViewActivity. initView must run before initData, which builds the adapter that search() and
 * load-more rely on.
 */
package com.android.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.app.event.BasicProtocol;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.model.SearchDynamic;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.adapter.SearchDynamicAdapter;
import com.android.app.ui.view.LinearItemDecoration;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalravel.umsapp.aphone.appid213.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchDynamicFragment extends MyBaseFragment {

    private Context mContext;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SearchDynamicAdapter searchDynamicAdapter;
    /**
     * Backing list shared with the adapter; the reply handler clears and appends to it, and the
     * click listener indexes into it by adapter position.
     */
    private List<SearchDynamic> searchDynamicList = new ArrayList<>();
    /**
     * Keyword of the last search(), reused by load-more so later pages ask for the same query.
     */
    private String mKeyword;
    /**
     * 当前page
     */
    private int mCurPage = 0;
    /**
     *  每页item条数
     */
    private int pageSize = 15;
    /**
     * Each request gets its own handler; this field holds the handler of the most recent request
     * sent.
     */
    private SearchDynamicHandler searchDynamicHandler = new SearchDynamicHandler();

    /**
     * 实例化
     *
     * @return
     */
    public static SearchDynamicFragment newInstance() {
        SearchDynamicFragment fragment = new SearchDynamicFragment();
        return fragment;
    }

    @Override
    public int getRootViewId() {
        return R.layout.fragment_search_dynamic;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.srl_dynamic_refreshLayout);
        //禁用下拉 上拉刷新  滑动到底部刷新
        refreshLayout.setEnableRefresh(false);
        // Load-more only fires once the list overflows the screen, so a short first page does not
        // at once request page 1.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_search_dynamic);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Thin gray divider with side margins drawn between rows.
        LinearItemDecoration itemDecoration = new LinearItemDecoration(mContext).color(getResources().getColor(R.color.gray_ea)).height(1.0F).margin(15, 15);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter wraps searchDynamicList itself, so later changes to that list appear through
        // notifyDataSetChanged or setNewData.
        searchDynamicAdapter = new SearchDynamicAdapter(searchDynamicList);
        recyclerView.setAdapter(searchDynamicAdapter);
        // Listeners are attached only after the adapter exists, because the item click listener is
        // set on it.
        setListener();
    }

    private void setListener() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // mCurPage counts successful replies since the last search(): after page 0
                // succeeds it is 1, so this asks for the next page with the same keyword and page
                // size.
                requestSearchDynamic(mKeyword, mCurPage, pageSize);
            }
        });

        searchDynamicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes searchDynamicList directly, which holds because the adapter
                // was built on that same list.
                gotoWebViewActivity(searchDynamicList.get(position));
            }
        });
    }

    /**
     * 进入详情页
     * @param searchDynamic
     */
    private void gotoWebViewActivity(SearchDynamic searchDynamic){
        // 封装数据
        Map params = ObjectFactory.newHashMap();
        params.put("url", searchDynamic.getContentUrl());
        Map data = ObjectFactory.newHashMap();
        // The content URL is packed into a webview protocol string by BasicProtocol.mapToProtocol
        // and handed to the activity under the key url.
        data.put("url", "umsapp://view/webview"+ BasicProtocol.mapToProtocol(params));
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, data);
    }

    /**
     * 搜索
     * @param keyword
     */
    public void search(String keyword){
        mKeyword = keyword;
        // Paging is reset before the request, so the page-0 reply restarts the list and the next
        // load-more asks for page 1.
        mCurPage = 0;
        requestSearchDynamic(keyword, 0, pageSize);
    }

    /**
     * 搜索门户动态
     *
     * @param keyword   关键字
     * @param page      起始页码
     * @param pageSize  每页返回条数
     */
    public void requestSearchDynamic(String keyword, int page, int pageSize){
        searchDynamicAdapter.setKeyword(keyword);

        String url = MapUtil.getString(UrlData.getUrlData(), "NEWS_SEARCH");
        String packageAppId = Protocol.getAppId();
        String appId;
        // The appId sent depends on the package app id, with one fixed value for each branch.
        if("98".equals(packageAppId)){
            appId = "503";
        }else{
            appId = "10368";
        }
        // 关键字作为查询参数需编码
        String encodedKeyword = keyword;
        // A null keyword skips encoding and is appended by string concatenation as the text null.
        if (keyword != null) {
            try {
                // Percent-encoding in UTF-8: for example, a space becomes + and each non-ASCII
                // byte becomes %XX.
                encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedKeyword = keyword;
            }
        }
        // The page number goes into start and the page size into limit; for example, search("a")
        // ends the URL with start=0&limit=15&title=a.
        String finalUrl = url + "?" + "appId=" + appId + "&businessType=610001&start=" + page + "&limit=" + pageSize + "&title=" + encodedKeyword;

        // Set before sending; a reply whose handler is no longer the current one is ignored.
        searchDynamicHandler = new SearchDynamicHandler();
        searchDynamicHandler.setPage(page);
        OkHttpAnsy.getInstance(mContext);
        OkHttpAnsy.doGet(finalUrl, searchDynamicHandler);
    }

    /**
     * Reply handler for a single request; its page decides whether the result replaces the list
     * (0) or is appended.
     */
    class SearchDynamicHandler extends BaseHttpHandler {
        private int page;

        public void setPage(int page) {
            this.page = page;
        }

        @Override
        protected void onMessageHandle(Message msg) {
            // The load-more footer is finished for every reply, stale or not, before the staleness
            // check.
            refreshLayout.finishLoadMore();
            // Drops replies from superseded requests, such as a load-more that returns after a new
            // search() has started.
            if (this != searchDynamicHandler) {
                return;
            }
            Map<String, Object> searchResultMap = (Map<String, Object>) msg.obj;
            String errCode = MapUtil.getString(searchResultMap, "errcode");
            // Only errcode 200 counts as success; any other code leaves the list and mCurPage
            // untouched.
            if("200".equals(errCode)){
                mCurPage ++;//每次成功请求page+1
                List<Map<String, String >> mapList = MapUtil.getList(searchResultMap, "data");
                // The data list is round-tripped through JSON text to turn the generic maps into
                // SearchDynamic objects.
                String jsonstring = JSON.toJSONString(mapList);
                List<SearchDynamic> searchDynamics = JSON.parseArray(jsonstring, SearchDynamic.class);
                // A first page replaces earlier results: the list is cleared even when the new
                // search finds nothing, and the empty layout is then shown instead.
                if(page == 0){
                    searchDynamicList.clear();
                    searchDynamicAdapter.notifyDataSetChanged();
                    if(searchDynamics == null || searchDynamics.size() == 0){
                        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_search, null, false);
                        searchDynamicAdapter.setEmptyView(emptyView);
                        return;
                    }
                }
                // Later pages are appended; an empty later page adds nothing, although mCurPage
                // has already been advanced.
                if(searchDynamics != null && searchDynamics.size() != 0){
                    searchDynamicList.addAll(searchDynamics);
                    searchDynamicAdapter.setNewData(searchDynamicList);
                }
            }

        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            // A failed request ends the footer in its failed state without advancing mCurPage, so
            // the next load-more asks for the same page again.
            refreshLayout.finishLoadMore(false);
        }
    }
}
