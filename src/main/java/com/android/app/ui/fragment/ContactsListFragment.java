/*
 * Shows one level of a contact directory and pages its entries in from the server. Groups and
 * members come back as maps with "type", "id" and "name". Tapping a group passes its id and name
 * to the host activity through OnDataListener and asks the host to push another fragment. Tapping
 * a member either opens its detail screen or, in selection mode, adds it to or removes it from the
 * host's shared mSelectedContactsList. The finish button's enabled state and count label follow
 * that list. The host must be a ContactsFragmentActivity that also implements OnDataListener.
 */
package com.android.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.app.global.UrlData;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.ContactsFragmentActivity;
import com.android.app.ui.adapter.ContactsChatAdapter;
import com.android.app.ui.view.PullRefreshListView;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsListFragment extends MyBaseFragment {

    private static final String TAG = "ContactsList";

    /**
     * Callback the host activity implements; onData is called with a group's id and name just
     * before addFragmentToStack.
     */
    public interface OnDataListener {
        /**
         * 用于在各个fragment之间传递数据
         * @param listGroupId 组id
         * @param name 标题
         */
        void onData(String listGroupId, String name);
    }

    public OnDataListener listener;

    protected ContactsFragmentActivity mActivity;

    private RelativeLayout contactsLayout;// 联系人部分布局
    private RelativeLayout contactsTitleLayout;
    protected TextView contactsTitleView;
    protected PullRefreshListView contactsListView;
    protected List<Map<String, Object>> contactDataList;

    private TranslateAnimation mContactAniIn;
    private TranslateAnimation mContactAniOut;
    private TranslateAnimation mTitleAniIn;
    private TranslateAnimation mTitleAniOut;

    private int searchPaddingLeft = 0;

    // search
    protected View searchBackground;
    protected PullRefreshListView searchContactsListView;
    protected List<Map<String, Object>> searchContactDataList;
    protected EditText searchInput;
    private TextView cancelSearchTxtView;

    /**
     * Page size sent with each request; a reply shorter than this marks the last page.
     */
    private int pageCount = 20;// 20个
    /**
     * Next page to request, starting at 1; it is raised only after a successful reply, so a failed
     * page is requested again on the next load-more.
     */
    protected int curPage = 1;

    protected ContactsChatAdapter contactAdapter;

    private String mName;

    // 1：普通模式  2：选择联系人模式
    private int mContactsType = 1;

    /**
     * Compared with each row's "type" value to decide whether a tap drills into a group or acts on
     * a member.
     */
    public static final String TYPE_GROUP = "GROUP";
    public static final String TYPE_MEMBER = "MEMBER";
    protected String pId; // 当前分组 id，作为请求参数
    protected TextView rightFirstTxtView, rightSecondTxtView;
    protected View backLayout;

    public ContactsListFragment() {

    }

    /**
     * Only id and name go into the arguments bundle and are read back in onCreate; the contact
     * mode is read from the host activity in initData.
     */
    public static Fragment newInstance(String id, int contactsType, String name) {

        ContactsListFragment fragment = new ContactsListFragment();
        //传递参数
        Bundle bundle = new Bundle();
        bundle.putString("pId", id);
        bundle.putString("name", name);

        //把参数传递给fragment
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getRootViewId() {
        return R.layout.fragment_contacts_list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ContactsFragmentActivity) activity;

        listener = (OnDataListener) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Arguments are absent when the fragment is built with the bare constructor; pId then
        // stays null and requestContactsList omits the "pId" parameter.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pId = bundle.getString("pId");
            mName = bundle.getString("name");
        }
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        contactsTitleLayout = (RelativeLayout) rootView.findViewById(R.id.layout_title_bar);
        contactsTitleView = (TextView) rootView.findViewById(R.id.tv_contacts_title);

        rightFirstTxtView = (TextView) rootView.findViewById(R.id.tv_right_first);
        // Disabled until something is selected; setFinishBtnState enables it once
        // mSelectedContactsList is non-empty.
        rightFirstTxtView.setEnabled(false);
        rightSecondTxtView = (TextView) rootView.findViewById(R.id.tv_right_second);
        contactsListView = (PullRefreshListView) rootView.findViewById(R.id.contacts_listview);
        // Multiple-choice mode makes the ListView toggle a row's checked state on tap before the
        // item listener runs, which doItemClick relies on.
        contactsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        searchContactsListView = (PullRefreshListView) rootView.findViewById(R.id.contacts_search_list_view);

        searchInput = (EditText) rootView.findViewById(R.id.et_search_keyword);
        searchBackground = rootView.findViewById(R.id.search_background);
        cancelSearchTxtView = (TextView) rootView.findViewById(R.id.tv_cancel_search);
        contactsLayout = (RelativeLayout) rootView.findViewById(R.id.contact_layout);
        backLayout = rootView.findViewById(R.id.back_layout);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackColor(mActivity, contactsTitleLayout);
        // Both lists must exist before requestContactsList, because the response handler appends
        // to contactDataList.
        contactDataList = new ArrayList<>();
        searchContactDataList = new ArrayList<>();

        if (TextUtils.isEmpty(mName)) {
            contactsTitleView.setText(R.string.contact_group);

        } else {
            contactsTitleView.setText(mName);
        }

        mContactsType = mActivity.getContactsType();
        // Mode 2 is contact selection, where the finish button is needed; in mode 1 it keeps its
        // layout visibility.
        if(mContactsType == 2) {
            rightFirstTxtView.setVisibility(View.VISIBLE);
        }
        requestContactsList();
        setListener();

    }

    private void setListener() {
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doItemClick(parent, (Checkable)view, position, id);
            }
        });

        // Pull-to-refresh only closes the indicator and loads nothing; load-more requests the page
        // held in curPage.
        contactsListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                contactsListView.onRefreshComplete();
            }

            @Override
            public void onLoadMore() {
                requestContactsList();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.popFragmentFromStack();
            }
        });

        rightFirstTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelected();
            }
        });

    }

    /**
     * Uses the adapter's row map at the tapped position. Groups drill down; members either open
     * the detail screen (mode 1) or toggle selection (mode 2).
     */
    private void doItemClick(AdapterView<?> parent, Checkable view, int position, long id) {
        Map<String, Object> dataMap = (Map<String, Object>) parent.getItemAtPosition(position);
        String type = MapUtil.getString(dataMap, "type");
        // This local pId is the tapped row's id, not the fragment's own group id; it is what the
        // listener receives.
        String pId = MapUtil.getString(dataMap, "id");
        String name = MapUtil.getString(dataMap, "name");

        if (TYPE_GROUP.equals(type)) {
            if (listener != null) {
                listener.onData(pId, name);
            }

            mActivity.addFragmentToStack();

        } else if (TYPE_MEMBER.equals(type)) {
            // 普通模式点击进入详情，选择模式下勾选或取消联系人
            if (mActivity.getContactsType() == 1) {
                // The flag is added to the row map itself, and that same map is passed as the
                // activity's extras.
                dataMap.put("enterdetail", "0");
                IntentUtil.startActivity(mActivity, ContactDetailActivity.class, dataMap);
            } else if (mActivity.getContactsType() == 2) {
                // The checked state is read after the ListView has already toggled the row. For
                // example, tapping an unchecked member yields true, so it is added.
                boolean checked = view.isChecked();
                if (checked) {
                    mActivity.mSelectedContactsList.add(dataMap);
                } else {
                    // List.remove uses Map.equals, so the first selected map whose entries match
                    // is removed.
                    mActivity.mSelectedContactsList.remove(dataMap);
                }
                setFinishBtnState();
            }
        }
    }

    private void finishSelected() {
        mActivity.finishSelected();
    }

    private void requestContactsList() {
        Map<String, String> paramsMap = ObjectFactory.newHashMap();
        if (!TextUtils.isEmpty(pId)) {
            paramsMap.put("pId", pId);
        }

        paramsMap.put("curPage", String.valueOf(curPage));
        paramsMap.put("pageCount", String.valueOf(pageCount));
        // The endpoint is looked up by the "DEPARTMENT_LIST" key in the app's URL table; the
        // request carries pId (when set), curPage and pageCount.
        String contactUrl = MapUtil.getString(UrlData.getUrlData(), "DEPARTMENT_LIST");
        OkHttpAnsy.getInstance(mActivity).doPost(contactUrl, paramsMap, contactListHandler);

    }

    private BaseHttpHandler contactListHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
            String resultCode = MapUtil.getString(messageMap, "errcode");

            // "0" means success. Rows under data.list are appended, and the list is told whether
            // more pages exist. With pageCount 20, a reply of 7 rows passes true, a reply of 20
            // passes false.
            if ("0".equals(resultCode)) {
                Map<String, Object> content = MapUtil.getMap(messageMap, "data");
                List<Map<String, Object>> contactsList = MapUtil.getList(content, "list");
                updateUI(contactsList, curPage);
                contactsListView.onLoadMoreComplete(contactsList.size() < pageCount ? true : false);
                curPage++;

            } else {
                // On an error code the page counter is left unchanged and only a toast is shown.
                UIUtils.showToast(mActivity, getResources().getString(R.string.http_exception));
            }

        }

        @Override
        protected void onExceptionHandle(Message msg) {
            contactsListView.onLoadMoreComplete(true);
            // Shows the exception message carried in msg.obj when present, otherwise the generic
            // request-failed text; load-more is closed as finished.
            UIUtils.showToast(mActivity, msg.obj == null ? getResources().getString(R.string.request_failed):msg.obj + "");
        }
    };

    /**
     * Rows accumulate in contactDataList across pages. The adapter is created on the first call
     * around that same list; later calls only hand it the list again.
     */
    public void updateUI(List<Map<String, Object>> contactsList, int curPage) {

        contactDataList.addAll(contactsList);
        if (contactAdapter == null) {
            contactAdapter = new ContactsChatAdapter(mActivity, contactDataList, R.layout.item_contacts_chat_list_view, mActivity.getContactsType());
            contactAdapter.setGroupId(mActivity.getGroupId());
            contactsListView.setAdapter(contactAdapter);
        } else {
            contactAdapter.setDataList(contactDataList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The selection list lives in the activity and other fragments may change it, so the
        // button is refreshed each time this fragment resumes.
        setFinishBtnState();

    }

    private void setFinishBtnState() {
        // With 3 selected contacts the label becomes the complete text followed by "(3)"; with
        // none it is the plain text and the button is disabled.
        rightFirstTxtView.setEnabled(mActivity.mSelectedContactsList.size() > 0 ? true : false);
        if(mActivity.mSelectedContactsList.size() > 0 ) {
            rightFirstTxtView.setText(getString(R.string.complete) + "(" + mActivity.mSelectedContactsList.size() +")");
        } else {
            rightFirstTxtView.setText(getString(R.string.complete));
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: = " + hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: ");
    }
}
