/*
 * Shows who has not received, not confirmed and confirmed one reminder, identified by the alertId
 * in the map passed in the starting intent. A background task first fills the list from the detail
 * cached in GlobalDB. Each onResume also asks the server for a fresh detail, which is stamped with
 * the user's corpId, saved back to GlobalDB on a worker thread and shown. Both paths share
 * remindItemMap and go through detailMap2List, which posts to refreshRemind so the adapter is
 * updated on that Handler's thread.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.GlobalDB;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.RemindDetailAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindDetail extends MyBaseActivity {

    /**
     * Message type that tells refreshRemind to push remindItemList into the adapter.
     */
    private final int REMINDDETAILREF = 1;

    // list 列表
    private ListView remindDetailListView;
    // list 数据
    private List<Map<String, String>> remindItemList;
    // list 适配器
    private RemindDetailAdapter listAdapter;
    // 全局数据库
    private GlobalDB globalDB;
    // 提醒详情数据
    private Map<String, Object> remindItemMap;
    private Context mContext;
    private String alertId;
    private Map<String, String> remindListDetail;

    @Override
    public int getRootViewId() {
        return R.layout.p_remind_detail;
    }


    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;
        globalDB = GlobalDB.getInstance(mContext);
        remindDetailListView = (ListView) rootView.findViewById(R.id.remind_detail_list);
        // A divider height of 0 and a null divider make the rows sit with no separators.
        remindDetailListView.setDividerHeight(0);
        remindDetailListView.setDivider(null);
        rootView.findViewById(R.id.title_back).setOnClickListener(onClickListener);

        setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.main_ll_boxtop_contacts), (TextView) rootView.findViewById(R.id.title_text));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The starting intent carries the reminder's summary map; its alertId keys both the cache
        // lookup and the server query.
        remindListDetail = (Map<String, String>) IntentUtil.getData(getIntent());
        alertId = MapUtil.getString(remindListDetail, "alertId");
        remindItemMap = ObjectFactory.newHashMap();
        remindItemList = ObjectFactory.newArrayList();

        new GetRoomInfoTask().execute();
    }
    

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new HashMap<String, String>();
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Turns the detail map into three rows in a fixed order: unreceived, unconfirmed, confirmed.
     * Each row holds a type tag and the members string read from the same-named key of
     * remindItemMap. A new list is built each time rather than cleared, so the adapter receives a
     * fresh list reference.
     */
    private void detailMap2List() {
        Map<String, String> unreceivedMembers = ObjectFactory.newHashMap();
        unreceivedMembers.put("type", "unreceivedMembers");
        unreceivedMembers.put("members", MapUtil.getString(remindItemMap, "unreceivedMembers"));

        Map<String, String> unconfirmedMembers = ObjectFactory.newHashMap();
        unconfirmedMembers.put("type", "unconfirmedMembers");
        unconfirmedMembers.put("members", MapUtil.getString(remindItemMap, "unconfirmedMembers"));

        Map<String, String> confirmedMembers = ObjectFactory.newHashMap();
        confirmedMembers.put("type", "confirmedMembers");
        confirmedMembers.put("members", MapUtil.getString(remindItemMap, "confirmedMembers"));

        //添加到列表中，按顺序显示在列表上
        remindItemList = ObjectFactory.newArrayList();
        remindItemList.add(unreceivedMembers);
        remindItemList.add(unconfirmedMembers);
        remindItemList.add(confirmedMembers);
        // This can run on GetRoomInfoTask's worker thread, so the adapter update is handed to
        // refreshRemind instead of being done here.
        refreshRemind.sendEmptyMessage(REMINDDETAILREF);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The server is queried on every resume, so returning to the screen refreshes the detail.
        queryRemindDetail();
    }

    /**
     * 查询提醒详情
     */
    private void queryRemindDetail() {
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        paramsMap.put("alertId", alertId);

        String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0041");
        HttpAsyncTask task = TaskFactory.createTask(remindDetailHandler, delGroupMemberURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler remindDetailHandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            remindItemMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(remindItemMap, "errcode");

            // An errcode of "0" means success. The logged-in user's corpId is added to the
            // response map before it is cached, and the list is rebuilt from that same map.
            if ("0".equals(returnCode)) {
                String corpId = MapUtil.getString(UserInfoManager.getInstance()
                        .getUserInfo(), "corpId");
                remindItemMap.put("corpId", corpId);
                new SaveRemindDetailTask(remindItemMap).execute();
                detailMap2List();
            } else {
                String message = MapUtil.getString(remindItemMap, "errmsg");
                UIUtils.showToast(mContext, message);
            }

        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler refreshRemind = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REMINDDETAILREF:
                    if (listAdapter == null) {
                        listAdapter = new RemindDetailAdapter(mContext, remindItemList);
                        remindDetailListView.setAdapter(listAdapter);
                    } else {
                        listAdapter.setListGridData(remindItemList);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes one detail map to GlobalDB off the main thread. It keeps its own reference, so a
     * later replacement of the activity's remindItemMap does not change what is saved.
     */
    private class SaveRemindDetailTask extends AsyncTask<Void, Void, Void> {

        private Map<String, Object> remindItemMap;

        public SaveRemindDetailTask(Map<String, Object> remindItemMap) {
            this.remindItemMap = remindItemMap;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            globalDB.saveRemindDetail(remindItemMap);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Loads the cached detail for the alertId from GlobalDB in the background, stores it in
     * remindItemMap and builds the rows; the display update reaches the UI through refreshRemind.
     */
    private class GetRoomInfoTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... arg0) {
            String alertId = MapUtil.getString(remindListDetail, "alertId");
            remindItemMap = globalDB.getRemindDetail(alertId);
            detailMap2List();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
