/*
 * Shows the user's frequently used contacts, which it fetches from the server URL stored in
 * UrlData under "MEMBER_LIST_FAVORITE". initData sends one request for the first page.
 * favoriteListHandler appends every successful page's "data" to mDataList, shows it through a
 * single FavoriteAdapter, and advances the page counter. The pull-refresh and load-more callbacks
 * only close their indicators without sending a request.
 */
package com.android.app.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.app.global.UrlData;
import com.android.app.ui.adapter.FavoriteAdapter;
import com.android.app.ui.view.PullRefreshListView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * Function  : 常用联系人<br>
 * module    : 联系人详情<br>
 */
public class FavoriteListActivity extends MyBaseActivity {

    private static final String TAG = "FavoriteListActivity";
    
    private RelativeLayout topLayout;
    
    private RelativeLayout backLayout;
    
    private PullRefreshListView listView;
    
    private String favoriteUrl;
    
    private FavoriteAdapter favoriteAdapter;
    
    /**
     * pageNum is the page size sent to the server. curPage is the 1-based page that the next
     * request asks for, and it advances only after a successful response.
     */
    private int pageNum = 10;
    private int curPage = 1;
    
    private List<Map<String, Object>> mDataList;
    
    @Override
    public int getRootViewId() {
        return R.layout.activity_favorite_list;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        setBackColor(mContext, topLayout);
        // Looked up on the activity rather than on rootView, unlike the other views.
        backLayout = (RelativeLayout) findViewById(R.id.title_left);
        listView = (PullRefreshListView) rootView.findViewById(R.id.favorite_list_view);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mDataList = ObjectFactory.newArrayList();
        // The URL map value is cast to String. A missing key leaves favoriteUrl null.
        favoriteUrl = (String) UrlData.getUrlData().get("MEMBER_LIST_FAVORITE");
        requestFavorites();
        setListener();
    }
    
    private void setListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        listView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                listView.onRefreshComplete();
            }

            @Override
            public void onLoadMore() {
                listView.onLoadMoreComplete(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
    
    private void requestFavorites() {
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        // Both values go out as strings, so the first request sends curPage "1" and pageNum "10".
        paramsMap.put("curPage", String.valueOf(curPage));
        paramsMap.put("pageNum", String.valueOf(pageNum));
        HttpAsyncTask task = TaskFactory.createTask(favoriteListHandler, favoriteUrl, paramsMap);
        // Runs asynchronously. The parsed response map arrives later in favoriteListHandler as
        // Message.obj.
        HttpController.getInstance().execute(task);
    }
    
    private BaseHttpHandler favoriteListHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            Log.d(TAG, "onMessageHandle: map = " + map);
            // Only errcode "0" counts as success. Any other code leaves the list and curPage
            // unchanged, so the same page would be asked for again.
            if ("0".equals(MapUtil.getString(map, "errcode"))) {
                curPage++;
                List<Map<String, Object>> mapList = MapUtil.getList(map, "data");
                // New rows are appended. The adapter is built on the first success and refreshed
                // through setDataList afterwards.
                mDataList.addAll(mapList);
                if (favoriteAdapter == null) {
                    favoriteAdapter = new FavoriteAdapter(mContext, mDataList);
                    listView.setAdapter(favoriteAdapter);
                }
                else {
                    favoriteAdapter.setDataList(mDataList);
                }
            }
        };
        
        @Override
        protected void onExceptionHandle(Message msg) {
            // Failures are left entirely to the base handler. curPage does not change and no retry
            // is made here.
            super.onExceptionHandle(msg);
        };
    };

}
