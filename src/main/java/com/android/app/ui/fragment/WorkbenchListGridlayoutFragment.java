/*
 * Shows the workbench as a pull-to-refresh list of business items backed by a local database. Each
 * time the fragment resumes, WorkbenchTask reads the stored items and rebinds the adapter, so
 * stored data appears without waiting for the network. initData sends one request to the api_0015
 * URL, and each pull sends another to the same URL. A successful reply runs SaveWorkItemtTask,
 * which rewrites the database while keeping each item's previous status and then starts
 * WorkbenchTask to redraw the list. mDataBase and workItemList are the state these steps share.
 */
package com.android.app.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.WorkbenchMoreItem;
import com.android.app.ui.adapter.ListGridLayoutAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.ui.view.xlistview.XListView;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkbenchListGridlayoutFragment extends MyBaseFragment {

    @Override
    public int getRootViewId() {
        // mContext is filled here; setBackColor in initView, the add-item click handler and the
        // adapter constructor all read it.
        mContext = getActivity();
        return R.layout.f_workbench_listviewgridlayout;
    }

    private XListView workListView;
    private ImageView corporationLogo;
    private MyDataBase mDataBase;
    private ListGridLayoutAdapter listAdapter;
    private Context mContext;
    /**
     * Rows bound to the adapter: the stored items with an empty map inserted at index 0.
     */
    private List<Map<String, Object>> workItemList;
    private List<Map<String, Object>> temWorkItemList;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mDataBase = MyDataBase.getInstance(getActivity());
        corporationLogo = (ImageView) rootView.findViewById(R.id.corporation_logo);
        workListView = (XListView) rootView.findViewById(R.id.workbench_list);
        rootView.findViewById(R.id.add_work_item).setOnClickListener(onClickListener);
        workListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled. Load-more stays off, though both callbacks would send
        // the same request.
        workListView.setPullLoadEnable(false);
        workListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                requestWorkItem();
            }

            @Override
            public void onLoadMore() {
                requestWorkItem();
            }
        });
        try {
            // Any exception from adding the shared header view is swallowed, so the list still
            // initialises without it.
            workListView.addHeaderView(HomeActivity.viewpagerFragment);
        } catch (Exception e) {

        }
        setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.main_ll_boxtop_contacts),
                (TextView) rootView.findViewById(R.id.title_text));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        workItemList = ObjectFactory.newArrayList();
        temWorkItemList = ObjectFactory.newArrayList();
        initCorpLogo(corporationLogo);
        requestWorkItemFirst();
    }

    /**
     * 初次加载工作台网络请求
     */
    private void requestWorkItemFirst() {
        String requestWorkURL = (String) UrlData.getUrlData().get("api_0015");
        HttpAsyncTask task = TaskFactory.createTask(workbenchHandler, requestWorkURL);
        HttpController.getInstance().execute(task);
    }

    /**
     * Handles the initial load. A reply with errcode "0" has its bizGroups saved. Any other code,
     * or an exception, leaves the list showing what the database already held, and no indicator is
     * stopped.
     */
    private BaseHttpHandler workbenchHandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> workBenchMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(workBenchMap, "errcode");
            if ("0".equals(returnCode)) {
                List<Map<String, Object>> workItemListFromNet = MapUtil.getList(workBenchMap, "bizGroups");
                new SaveWorkItemtTask(workItemListFromNet).execute();
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    // 工作台请求

    private void requestWorkItem() {
        String requestWorkURL = (String) UrlData.getUrlData().get("api_0015");
        HttpAsyncTask task = TaskFactory.createTask(workitemHandler, requestWorkURL);
        HttpController.getInstance().execute(task);
    }

    /**
     * Handles pull-triggered loads. On success the indicators are stopped later by WorkbenchTask,
     * after the save. On a non-zero errcode or an exception they are stopped right away, so the
     * header does not keep spinning.
     */
    private BaseHttpHandler workitemHandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> workBenchMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(workBenchMap, "errcode");
            if ("0".equals(returnCode)) {
                List<Map<String, Object>> workItemListFromNet = MapUtil.getList(workBenchMap, "bizGroups");
                MyLog.d("WWW===工作台数据:" + workItemListFromNet);
                new SaveWorkItemtTask(workItemListFromNet).execute();
            } else {
                workListView.stopLoadMore();
                workListView.stopRefresh();
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            MyLog.d("WWW==没有网络");
            super.onExceptionHandle(msg);
            workListView.stopLoadMore();
            workListView.stopRefresh();
        }
    };

    /**
     * Replaces the stored workbench with the server groups on a background thread, then triggers
     * WorkbenchTask to show the result.
     */
    private class SaveWorkItemtTask extends AsyncTask<Void, Void, Void> {
        private List<Map<String, Object>> workList;
        /**
         * True when the database had no rows before this save; in that case no previous statuses
         * are looked up.
         */
        private boolean isDBEmpty = false;

        public SaveWorkItemtTask(List<Map<String, Object>> messageList) {
            workList = messageList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 1 查询数据库已经事项拿到状态
            List<Map<String, String>> workItemFromDB = mDataBase.getAllWorkItem();

            if (workItemFromDB.size() == 0 || workItemFromDB.isEmpty()) {
                isDBEmpty = true;
            }
            // 2 清空数据库重新添加数据
            mDataBase.delWorkBenchItem();
            // 3 遍历工作台数据取状态和点击数
            int groupSort = 0;
            // itemSort keeps counting across groups rather than restarting. With three items in
            // the first group and two in the second, the stored itemsort values are 0, 1, 2, then
            // 3, 4.
            int itemSort = 0;
            for (Map<String, Object> roomMap : workList) {
                // An empty group map writes nothing but still advances groupSort.
                if (roomMap.size() != 0) {
                    String gropname = MapUtil.getString(roomMap, "groupName");
                    String groupsort = MapUtil.getString(roomMap, "groupsort");
                    List<Map<String, String>> workitem = MapUtil.getList(roomMap, "businesses");
                    for (Map<String, String> item : workitem) {
                        // 不是第一次进入APP时取显示点状态
                        if (!isDBEmpty) {
                            String itemid = MapUtil.getString(item, "businessId");
                            // Previous status for this business id, copied onto the item so the
                            // rewritten row keeps it across refreshes.
                            String state = getWorkStatus(workItemFromDB, itemid);
                            if (state != "" && state != null) {
                                item.put("status", state);
                            }
                        }
                        // 记录排序和组
                        item.put("groupsort", String.valueOf(groupSort));
                        item.put("itemsort", String.valueOf(itemSort));
                        item.put("groupName", gropname);
                        item.put("groupsort", groupsort);
                        mDataBase.saveWorkbenchItem(item);
                        itemSort++;
                    }
                }
                groupSort++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Started from onPostExecute on the main thread, so the reload runs only after every
            // item has been saved.
            new WorkbenchTask().execute();
        }
    }

    /**
     * Scans every stored row and returns the status of the last row whose businessId matches, or
     * "" when none matches. Example: rows (A,1), (B,2), (A,3) with id A give "3".
     */
    private String getWorkStatus(List<Map<String, String>> workItemFromDB, String itemid) {
        String state = "";
        for (Map<String, String> item : workItemFromDB) {
            if (MapUtil.getString(item, "businessId").equals(itemid)) {
                state = MapUtil.getString(item, "status");
            }
        }
        return state;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Map<String, Object> infoMap = new HashMap<String, Object>();
            switch (v.getId()) {
                case R.id.add_work_item:
                    // Opens WorkbenchMoreItem with no extras.
                    IntentUtil.startActivity(mContext, WorkbenchMoreItem.class, null);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Reloads from the database on every resume, so the list reflects whatever is stored
        // whenever the fragment returns to the foreground.
        new WorkbenchTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class WorkbenchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            temWorkItemList.clear();
            temWorkItemList = mDataBase.getWorkItem();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The rows are read again here on the main thread, and this list becomes the adapter
            // data.
            workItemList = mDataBase.getWorkItem();
            // 跳到更多APP界面上面的更多和收藏
            Map<String, Object> titleMap = new HashMap<String, Object>();
            // Inserting at index 0 shifts every stored item down one position in the adapter.
            workItemList.add(0, titleMap);
            // The adapter is created once; after that it is only handed the new list.
            if (listAdapter == null) {
                listAdapter = new ListGridLayoutAdapter(mContext, workItemList);
                workListView.setAdapter(listAdapter);
            } else {
                listAdapter.setListGridData(workItemList);
            }
            // Ending both indicators here is what finishes a successful pull refresh.
            workListView.stopLoadMore();
            workListView.stopRefresh();
        }
    }
}
