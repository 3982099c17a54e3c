/*
 * Base activity for a searchable, pull-to-refresh list of items of type T, whose subclasses supply
 * loading, display, setup and item clicks through four abstract methods. initView binds the views
 * and builds the animations. initData then sizes the search padding, creates the lists and a
 * ContactsService, and calls initDiffData. It then starts SimpleListTask, which runs loadDataList
 * off the main thread and hands the result to refreshContactsList on it, and finally wires the
 * listeners. When the search box gains focus the title bar slides away, the overlay appears and
 * the keyboard opens; losing focus reverses this.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.service.ContactsService;
import com.android.app.ui.adapter.base.CommonAdapter;
import com.android.app.ui.view.PullRefreshListView;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/***
 * 人员选择
 */
public abstract class BaseSimpleListActivity<T> extends MyBaseActivity {

    protected Context mContext;
    protected View backLayout;
    protected TextView contactsTitleView;
    protected TextView rightFirstTxtView;
    protected TextView rightSecondTxtView;
    protected PullRefreshListView contactsListView;
    protected PullRefreshListView searchContactsListView;
    protected EditText searchInput;
    protected View searchBackground;

    /**
     * Both lists are created in initData, so they are null before it runs.
     */
    protected List<T> contactDataList;
    protected List<T> searchContactDataList;
    protected CommonAdapter<T> contactsAdapter;
    protected CommonAdapter<T> searchContactsAdapter;
    protected ContactsService contactsService;

    private RelativeLayout contactsTitleLayout;
    private RelativeLayout contactsLayout;
    /**
     * Left padding restored when the search box loses focus; initData sets it to a quarter of the
     * search box width.
     */
    private int searchPaddingLeft = 0;
    private TranslateAnimation mTitleAniIn;
    private TranslateAnimation mTitleAniOut;
    private TranslateAnimation mContactAniIn;
    private TranslateAnimation mContactAniOut;
    private TextView cancelSearchTxtView;

    /**
     * One listener shared by the back button, the cancel label and the search overlay; setListener
     * registers it on those three views.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.contact:
                    Map<String, String> mContactMap = ObjectFactory
                            .newHashMap();
                    // Opens HomeActivity with "menu_index" set to "2".
                    mContactMap.put("menu_index", "2");
                    IntentUtil.startActivity(mContext, HomeActivity.class, mContactMap);
                    break;
                case R.id.search_background:
                case R.id.tv_cancel_search:
                    cancelSearch();
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every edit empties the search result list; the keyword is read into a local only.
            searchContactDataList.clear();
            String mKeyWord = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                cancelSearchTxtView.setVisibility(View.VISIBLE);
                // Search mode uses a fixed 15 px left padding in place of the wider resting
                // padding.
                searchInput.setPadding(15, searchInput.getPaddingTop(),
                        searchInput.getPaddingRight(), searchInput.getPaddingTop());
                contactsTitleLayout.startAnimation(mTitleAniOut);
                // Calling run() directly executes the body at once on the calling thread rather
                // than scheduling it, so the title bar is hidden right after its 2000 ms slide-out
                // starts.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        contactsTitleLayout.setVisibility(View.GONE);
                        contactsLayout.setAnimation(mContactAniOut);
                        searchBackground.setVisibility(View.VISIBLE);
                    }
                };
                task.run();
                showKeyboard();
            } else {
                cancelSearchTxtView.setVisibility(View.GONE);
                searchInput.setPadding(searchPaddingLeft,
                        searchInput.getPaddingTop(), searchInput.getPaddingRight(),
                        searchInput.getPaddingTop());
                contactsTitleLayout.startAnimation(mTitleAniIn);
                contactsLayout.setAnimation(mContactAniIn);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        contactsLayout.setAnimation(mContactAniIn);
                        contactsTitleLayout.setVisibility(View.VISIBLE);
                        searchBackground.setVisibility(View.VISIBLE);
                    }
                };
                task.run();
                // Clearing the text fires onTextChanged, which empties the search results too.
                searchInput.setText("");
                hideKeyBoard();
                searchBackground.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getRootViewId() {
        return R.layout.activity_contacts_base;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // All views come from activity_contacts_base; they must be bound here before initData,
        // which reads the search box and title layout.
        contactsTitleLayout = (RelativeLayout) view.findViewById(R.id.layout_title_bar);
        contactsTitleView = (TextView) view.findViewById(R.id.tv_contacts_title);
        rightFirstTxtView = (TextView) view.findViewById(R.id.tv_right_first);
        rightSecondTxtView = (TextView) view.findViewById(R.id.tv_right_second);
        contactsListView = (PullRefreshListView) view
                .findViewById(R.id.contacts_listview);
        searchContactsListView = (PullRefreshListView) view
                .findViewById(R.id.contacts_search_list_view);
        searchInput = (EditText) view
                .findViewById(R.id.et_search_keyword);
        searchBackground = view.findViewById(R.id.search_background);
        cancelSearchTxtView = (TextView) view.findViewById(R.id.tv_cancel_search);
        contactsLayout = (RelativeLayout) view.findViewById(R.id.contact_layout);
        backLayout = view.findViewById(R.id.back_layout);
        initAnimation();
    }

    @Override
    public void initData(Bundle arg0) {
        // mContext is only set here, so the click listener depends on initData having run.
        mContext = this;
        setBackColor(mContext, contactsTitleLayout);
        // The cast requires the search box's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParmas = (RelativeLayout.LayoutParams) searchInput
                .getLayoutParams();
        int marginLeft = layoutParmas.leftMargin;
        int marginRight = layoutParmas.rightMargin;
        // Example: a 1080 px wide screen with 20 px margins on each side gives 1040, so
        // searchPaddingLeft is 1040 / 4 = 260.
        int searchInputWidth = displayMetrics.widthPixels
                - marginLeft - marginRight;
        searchPaddingLeft = searchInputWidth / 4;

        contactDataList = new ArrayList<T>();
        searchContactDataList = new ArrayList<T>();

        contactsService = new ContactsService(mContext);

        // The subclass hook runs once the lists and the service exist, but before loading starts
        // and before the listeners are set.
        initDiffData();

        // Each initData call starts a fresh task; results arrive later, after setListener has run.
        new SimpleListTask().execute();

        setListener();
    }

    private void setListener() {
        backLayout.setOnClickListener(onClickListener);
        cancelSearchTxtView.setOnClickListener(onClickListener);
        searchBackground.setOnClickListener(onClickListener);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnFocusChangeListener(onFocusChangeListener);
        contactsListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
                // A pull-to-refresh does not reload data; it only ends the refresh indicator after
                // 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactsListView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
            }

        });
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted down by one before it reaches the subclass, so a tap on
                // position 3 passes index 2 and a tap on position 0 passes -1.
                enterDetailActivity(position - 1);
            }
        });

    }

    /**
     * Title animations move by the title bar's own height: out from 0 to -100% over 2000 ms, in
     * from -100% back to 0 over 500 ms. Contact animations shift by 10% of that layout's height
     * over 500 ms.
     */
    private void initAnimation() {
        mTitleAniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mTitleAniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mTitleAniOut.setDuration(2000);
        mTitleAniIn.setDuration(500);

        mContactAniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
                0.0f);
        mContactAniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -0.1f, Animation.RELATIVE_TO_SELF, 0.0f);
        mContactAniOut.setDuration(500);
        mContactAniIn.setDuration(500);
    }

    /**
     * Clearing focus triggers the focus listener's lost-focus branch, which restores the normal
     * layout; the list then scrolls back to the top.
     */
    private void cancelSearch() {
        hideKeyBoard();
        searchInput.clearFocus();
        contactsListView.setSelection(0);
    }

    /**
     * Receives the tapped list position already reduced by one.
     */
    public abstract void enterDetailActivity(int position);

    /**
     * Called on the main thread with the list that loadDataList returned.
     */
    public abstract void refreshContactsList(List<T> contacts);

    /**
     * Runs on a background thread, so it must not touch views.
     */
    public abstract List<T> loadDataList();

    /**
     * Subclass setup hook, called from initData before loading starts.
     */
    public abstract void initDiffData();

    /**
     * One-shot loader: the background step calls loadDataList and the main-thread step passes its
     * result to refreshContactsList.
     */
    class SimpleListTask extends AsyncTask<Void, Void, List<T>> {
        @Override
        protected List<T> doInBackground(Void... params) {
            return loadDataList();
        }

        @Override
        protected void onPostExecute(List<T> contacts) {
            super.onPostExecute(contacts);
            refreshContactsList(contacts);
        }
    }

}
