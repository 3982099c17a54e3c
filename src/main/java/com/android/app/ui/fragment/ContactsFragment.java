package com.android.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.adapter.ContactGroupAdapter;
import com.android.app.ui.adapter.ContactSortAdapter;
import com.android.app.ui.adapter.ContactSortLocalAdapter;
import com.android.app.ui.adapter.ContactsAdapter;
import com.android.app.ui.adapter.SearchSqlAdapter;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.CircleImageView;
import com.android.app.ui.view.pxlist.IndexableXListView;
import com.android.app.ui.view.pxlist.IndexableXListView.IXListViewListener;
import com.android.custom.MyManager;
import com.android.custom.util.SortClassgroup;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

public class ContactsFragment extends MyBaseFragment {


	/**
	 * Assigned only in getRootViewId; initView, initData and almost every listener read it, so
	 * they depend on that call having run first.
	 */
	private Context mContext;
	private ListView contactsSearchList, contactGroupList,localContactsSearchList;
	private IndexableXListView contactsList,localContactsList;
	private EditText searchInput;
	private EditText localSearchInput;
	/**
	 * Favorite entries from ContactsDB.getCollectList; they are also inserted at the head of
	 * contactData, and showContacts subtracts their number from the footer count.
	 */
	private List<Map<String, String>> contactFavoriteList;
	private ContactSortAdapter contactAdapter;
	/**
	 * Directory contacts shown by contactAdapter: empty after initData, then replaced in
	 * produceContactsData by the DB list with the favorites in front. Item clicks on the directory
	 * list index it at position − 1.
	 */
	private List<Map<String, String>> contactData;
	private ContactSortLocalAdapter localContactAdapter;
	/**
	 * Device phone contacts, assigned only in MyAsyncQueryHandler.onQueryComplete; each row is a
	 * map with name, mobile and pinyin (the sort key), deduplicated on all three.
	 */
	private List<Map<String, String>> localContactData;
	private List<Map<String, String>> groupList;
	private LinearLayout backTitleLayout;
	private LinearLayout contactGroupBack;
	private TextView tvContactsCount;
	private TextView contactsCount;
	private TextView localContactsCount;
	private TextView contact;
	private TextView centertitleContact;
	private View contactDivideView;
	private View searchBackground;
	private View localSearchBackground;
	private RelativeLayout contactsLayout;
	private RelativeLayout localContactsLayout;
	private RelativeLayout contactsTitleLayout;
	private ContactGroupAdapter groupAdapter;
	private DisplayMetrics displayMetrics;
	/**
	 * TYPE_GROUP_REF and TYPE_CONTACT_REF are the cases of refreshContacts; TYPE_SELECT_REF is
	 * posted to refreshHandler 100 ms after a contact list update.
	 */
	private final int TYPE_GROUP_REF = 2;
	private final int TYPE_CONTACT_REF = 3;
	private final int TYPE_SELECT_REF = 4;
	/**
	 * Left padding restored when a search field loses focus; setSearchHintCenter sets it to a
	 * quarter of the search field's width.
	 */
	private int searchPaddingLeft = 0;
	/**
	 * The title animations slide the title bar up by its own height (out, 2000 ms) or back down
	 * from there (in, 500 ms); the contact animations start a tenth of the layout's height below
	 * (out) or above (in) and slide into place in 500 ms.
	 */
	private TranslateAnimation mTitleAniIn;
	private TranslateAnimation mTitleAniOut;
	private TranslateAnimation mContactAniIn;
	private TranslateAnimation mContactAniOut;
	private TextView cancelSearch,localCancelSearch;
	private SearchSqlAdapter mSqlAdapter;
	private ContactsAdapter localSearchContactAdapter;
	private List<Map<String, String>> localSearchContactData;
	/**
	 * Latest cursor from selectContactByCursor, replaced on every text change in the directory
	 * search.
	 */
	Cursor mCursor;
	/**
	 * Used as a split delimiter: each run of characters in the range U+4E00 to U+9FA5 separates
	 * the Latin pieces read by getSimpleSpell and getWholeSpell.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+";// 中文的表达式，返回为true的则为中文
	private AsyncQueryHandler asyncQuery;

	/**
	 * 通讯录
	 */
	static public Map<String, String> deptMapFirst;
	/**
	 * The current user's department record, looked up by memberId; the my_dept click opens it. The
	 * static deptMapFirst next to it only gets the fullName and name keys from initContactLayout.
	 */
	private Map<String, String> deptMap;
	private CircleImageView corporationLogo;
	/**
	 * 刷新联系人成功
	 */
	private final int REF_CONTACT_SUCCESS = 1;
	/**
	 * Shares the value 2 with TYPE_GROUP_REF, but it goes only to refreshHandler and
	 * TYPE_GROUP_REF only to refreshContacts, so the two never meet in one switch.
	 */
	private final int TYPE_DISMISS_DIALOG = 2;

	@Override
	public int getRootViewId() {
		// mContext is assigned here and nowhere else.
		mContext = getActivity();
		return R.layout.f_contact_layout;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initView(View layoutView, Bundle savedInstanceState) {
		// displayMetrics must be filled before setSearchHintCenter runs, because that method
		// computes from the screen width.
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		corporationLogo = (CircleImageView) layoutView.findViewById(R.id.corporation_logo);
		centertitleContact = (TextView) layoutView.findViewById(R.id.centertitle_contact);
		contact = (TextView) layoutView.findViewById(R.id.contact);
		contactsTitleLayout = (RelativeLayout) layoutView
				.findViewById(R.id.contacts_title);
		backTitleLayout = (LinearLayout) layoutView
				.findViewById(R.id.title_back);
		contactGroupBack = (LinearLayout) layoutView.findViewById(R.id.back_layout);
		searchBackground = layoutView.findViewById(R.id.search_background);
		searchBackground.setOnClickListener(onClickListener);
		localSearchBackground = layoutView.findViewById(R.id.local_search_background);
		localSearchBackground.setOnClickListener(onClickListener);
		cancelSearch = (TextView) layoutView.findViewById(R.id.cancel_search);
		localCancelSearch = (TextView) layoutView.findViewById(R.id.local_cancel_search);
		searchInput = (EditText) layoutView.findViewById(R.id.et_search_keyword);
		localSearchInput = (EditText) layoutView.findViewById(R.id.local_search_keyword);
		// Runs after searchInput is found and displayMetrics is filled, since it reads both.
		setSearchHintCenter();
		contactsLayout = (RelativeLayout) layoutView.findViewById(R.id.main_tab_contacts);
		localContactsLayout = (RelativeLayout) layoutView.findViewById(R.id.local_contact_layout);
		contactDivideView = layoutView
				.findViewById(R.id.contact_divide_top);
		contactGroupList = (ListView) layoutView.findViewById(R.id.contact_group_list);
		contactGroupList.setDividerHeight(0);
		contactsList = (IndexableXListView) layoutView
				.findViewById(R.id.contacts_listview);
		localContactsList = (IndexableXListView) layoutView
				.findViewById(R.id.local_contacts_listview);
		// Fast scroll is on and pull-to-load-more is off for both indexed lists; only
		// pull-to-refresh is used, through the listeners set below.
		contactsList.setFastScrollEnabled(true);
		contactsList.setPullLoadEnable(false);
		localContactsList.setFastScrollEnabled(true);
		localContactsList.setPullLoadEnable(false);
		contactsSearchList = (ListView) layoutView
				.findViewById(R.id.myListView_contactSearch);
		localContactsSearchList = (ListView) layoutView
				.findViewById(R.id.local_MyListView_contactSearch);
		contactsList.setOnTouchListener(onTouchListener);
		contactsList.setXListViewListener(xlistListener);
		localContactsList.setOnTouchListener(onTouchListener);
		localContactsList.setXListViewListener(localxlistListener);
		contactsSearchList.setOnTouchListener(onTouchListener);
		localContactsSearchList.setOnTouchListener(onTouchListener);
		
		searchInput.addTextChangedListener(searchTextWatcher);
		searchInput.setOnFocusChangeListener(onFocusChangeListener);
		localSearchInput.addTextChangedListener(localSearchTextWatcher);
		localSearchInput.setOnFocusChangeListener(localOnFocusChangeListener);
		// Lets each cancel button take focus when touched, so a tap moves focus off its search
		// field and runs that field's focus-loss branch.
		cancelSearch.setFocusableInTouchMode(true);
		localCancelSearch.setFocusableInTouchMode(true);
		searchInput.setOnKeyListener(onKeyListener);
		localSearchInput.setOnKeyListener(onKeyListener);
		contactsTitleLayout.setOnClickListener(onClickListener);
		contact.setOnClickListener(onClickListener);
		contactGroupBack.setOnClickListener(onClickListener);
		// RELATIVE_TO_SELF values are fractions of the view's own size, so −1 is one full height
		// upward and 0.1f is a tenth of the height downward.
		mTitleAniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		mTitleAniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		mTitleAniOut.setDuration(2000);
		mTitleAniIn.setDuration(500);
		mContactAniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0);
		mContactAniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0);
		mContactAniOut.setDuration(500);
		mContactAniIn.setDuration(500);
		setBackColor(mContext, contactsTitleLayout, centertitleContact);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// deptMapFirst is static, so each new fragment instance replaces the shared map.
		deptMap = ObjectFactory.newHashMap();
		deptMapFirst = ObjectFactory.newHashMap();
		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		// Must come before initContactLayout, which reads the department name from deptMap.
		deptMap = ContactsDB.getInstance(mContext).selectDeptBymemberId(memberId);
		// Starts empty so the size checks in the focus listener and item clicks work before the
		// first load.
		contactData = ObjectFactory.newArrayList();
		initCorpLogo(corporationLogo);
		initContactLayout();
		groupList = ObjectFactory.newArrayList();
		// The handler must exist before initQuery uses it; AsyncQueryHandler delivers
		// onQueryComplete on the looper of the thread that created it.
		asyncQuery = new MyAsyncQueryHandler(mContext.getContentResolver());
		// 新建的页签还没有列表：onResume 时从库里载入一次
		MyManager.getMyPreference().write("contactChangeFlag", true);
		initQuery();
	}
	
	private void initContactLayout(){
		String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
		String fullName = "";
		List<Map<String, String>> corpsList = MapUtil.getList(CorpManager.getInstance().getCorpInfo(), "corps");
		// Finds the corp whose corpId equals the user's; if none matches, fullName stays the empty
		// string.
		for(Map<String, String> corpMap : corpsList){
			String mCorpId = MapUtil.getString(corpMap, "corpId");
			if(corpId.equals(mCorpId)){
				fullName = MapUtil.getString(corpMap, "fullName");
				break;
			}
		}
		String deptName = MapUtil.getString(deptMap, "name");
		deptMapFirst.put("fullName", fullName);
		deptMapFirst.put("name", deptName);
	}

	/*
	 * 异步查询联系人
	 */
	private void initQuery() {

		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// One row per phone number. The order matters: onQueryComplete reads name, number and sort
		// key by column indexes 1, 2 and 3.
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
		// Token 0 and the null cookie are not read by the handler; rows come back in ascending
		// sort key order with localized collation.
		asyncQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");

	}

	/**
	 * Static keyboard helpers used by the search focus listeners for the view that gained or lost
	 * focus.
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * 异步
	 */
	private class initContactTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread; produceContactsData ends by posting TYPE_CONTACT_REF, so the
			// adapter work in showContacts happens on refreshContacts' thread.
			produceContactsData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 产生数据
	 */
	private void produceContactsData() {
		// Replaces contactData with a new list from the DB rather than refilling the list that
		// refreshHandler cleared.
		contactData = ContactsDB.getInstance(getActivity()).getAllContact();
		MyLog.d("PPP==contactData:"+contactData);
		int contactCount = contactData.size();
		contactFavoriteList = ContactsDB.getInstance(getActivity()).getCollectList();
		// Each favorite is inserted at index 0, so the favorites come before all contacts in
		// reverse order: favorites [A, B] give [B, A, ...].
		for (Map<String, String> favoriteMap : contactFavoriteList) {
			// 置顶第一个
			favoriteMap.put("pinyin", "*");
			contactData.add(0, favoriteMap);
		}
		refreshContacts.sendEmptyMessage(TYPE_CONTACT_REF);
	}

	/**
	 * 只需加载一次
	 */
	private void initSearchListFootView() {
		// Building a TextView needs an attached activity. tvContactsCount stays null until this
		// runs, and while it is null searchTextWatcher sets no adapter.
		if (isAdded()) {
			if (tvContactsCount == null) {
				tvContactsCount = new TextView(getActivity());
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				tvContactsCount.setGravity(Gravity.CENTER);
				tvContactsCount.setLayoutParams(layoutParams);
				tvContactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				contactsSearchList.addFooterView(tvContactsCount);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REF_CONTACT_SUCCESS:// 成功
				// Shows the success toast on every path that posts this code, including onResume.
				// It then empties the current list and reloads from ContactsDB in the background.
				String updateContactSuccess = getResources().getString(R.string.update_contact_success);
				UIUtils.showToast(mContext, updateContactSuccess);
				contactsList.stopRefresh();
				contactData.clear();
				new initContactTask().execute();
				break;
			case TYPE_DISMISS_DIALOG:// 错误
				// Failure path: stops the pull-to-refresh header, closes the dialog opened by
				// onRefresh and shows an error toast; contactData is left unchanged.
				contactsList.stopRefresh();
				dismissLoadingDialog();
				String downContactFail = getResources().getString(R.string.http_contact_exception);
				UIUtils.showToast(mContext, downContactFail);
				break;
			}
		}
	};

	private class InitGroupTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Loads and sorts the groups off the UI thread. onPostExecute then posts
			// TYPE_GROUP_REF so refreshContacts builds or updates the group adapter.
			groupList = ContactsDB.getInstance(mContext).getAllGroups();
			SortClassgroup sort = new SortClassgroup();
			Collections.sort(groupList, sort);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler refreshContacts = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case TYPE_CONTACT_REF:
				showContacts();
				initSearchListFootView();
				break;
			case TYPE_GROUP_REF:
				// The first call creates the adapter; later calls hand over the new sorted list
				// and notify. Setting the click listener each time just replaces the previous one.
				if (groupAdapter == null) {
					groupAdapter = new ContactGroupAdapter(mContext, groupList);
					contactGroupList.setAdapter(groupAdapter);
				} else {
					groupAdapter.setContactData(groupList);
					groupAdapter.notifyDataSetChanged();
				}
				contactGroupList.setOnItemClickListener(onItemClickListener);
				break;
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// One listener serves four lists and chooses its behavior by the id of the list that
			// was clicked.
			switch (arg0.getId()) {
			case R.id.contacts_listview:
				// Position 1 does not open a contact. Instead, the group, department and
				// local-contact buttons inside that row get the shared click listener.
				if (position == 1) {
					arg1.findViewById(R.id.group_click_layout).setOnClickListener(onClickListener);
					arg1.findViewById(R.id.my_dept).setOnClickListener(onClickListener);
					arg1.findViewById(R.id.local_contact_click).setOnClickListener(onClickListener);
				} else {
					int dataSize = contactData.size();
					// Other positions up to the data size map to index position − 1, so position 3
					// opens contactData[2]; positions past the size, such as the count footer, do
					// nothing.
					if (position <= dataSize) {
						Map<String, String> paraseMap = contactData.get(position - 1);
						paraseMap.put("enterdetail", "contact");
						IntentUtil.startActivity(mActivity, ContactDetailActivity.class, paraseMap);
					}

				}
				break;
			case R.id.local_contacts_listview:
				// Uses the same mapping as the directory list: position p opens localContactData[p
				// − 1], marked as a local contact.
				int localDataSize = localContactData.size();
				if (position <= localDataSize) {
					Map<String, String> paraseMap = localContactData.get(position - 1);
					paraseMap.put("enterdetail", "localContact");
					IntentUtil.startActivity(mActivity, ContactDetailActivity.class, paraseMap);
				}
				break;
			case R.id.contact_group_list:
				// The group list indexes groupList by position unchanged.
				IntentUtil.startActivity(mContext, GroupDetailActivity.class, groupList.get(position));
				break;
			case R.id.local_MyListView_contactSearch:
				int localSearchDataSize = localSearchContactData.size();
				// The local search results are indexed by position unchanged.
				if(position<=localSearchDataSize){
					Map<String, String> paraseMap = localSearchContactData.get(position);
					paraseMap.put("enterdetail", "localContact");
					IntentUtil.startActivity(mActivity, ContactDetailActivity.class, paraseMap);
				}
			}
		}
	};

	@Override
	public void onResume() {
		StatService.onResume(this);
		MyLog.d("LLL==onresume");
		// The flag defaults to true when unset. Reading it and then writing false means each true
		// causes exactly one reload, for example the one that initData requests.
		boolean contactChangeFlag = MyManager.getMyPreference().read("contactChangeFlag", true);
		if (contactChangeFlag) {
			MyLog.d("PPP==onresume contact");
			refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
			MyManager.getMyPreference().write("contactChangeFlag", false);
		}
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Repeats the onResume check for shows and hides done through the fragment manager; it
		// runs on both directions of the change.
		boolean contactChangeFlag = MyManager.getMyPreference().read("contactChangeFlag", true);
		if (contactChangeFlag) {
			MyLog.d("PPP==onresume contact");
			refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
			MyManager.getMyPreference().write("contactChangeFlag", false);

		}

	}

	/**
	 * Both outcomes are routed through refreshHandler, so the list and dialog are updated on that
	 * handler's thread rather than on whichever thread calls back.
	 */
	private ContactDownloadManager.DownContactCallBack downCallBack = new ContactDownloadManager.DownContactCallBack() {

		@Override
		public void downSuccess() {
			refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
		}

		@Override
		public void downException(String exceptionInfo) {
			refreshHandler.sendEmptyMessage(TYPE_DISMISS_DIALOG);
		}
	};
	
	private IXListViewListener xlistListener = new IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// Only the cached database handle is dropped before the download; the stored contacts
			// stay. On success the list is rebuilt from whatever the download wrote.
			showWaitDialog();
			// The dialog from showWaitDialog closes through dismissLoadingDialog, either in the
			// failure case of refreshHandler or once showContacts finishes the reload.
			ContactsDB.getInstance(mContext).clearContactDb();
			downContact();
		}
		
		@Override
		public void onLoadMore() {
			
		}
	};
	private IXListViewListener localxlistListener = new IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// A new handler is built for each pull. stopRefresh is called right after the query
			// starts, before its results reach onQueryComplete.
			asyncQuery = new MyAsyncQueryHandler(mContext.getContentResolver());
			initQuery();
			localContactsList.stopRefresh();
		}
		
		@Override
		public void onLoadMore() {
			
		}
	};

	private void downContact() {
		// Each refresh builds a new ContactDownloadManager with the current user info and
		// downCallBack, which reports the result.
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		ContactDownloadManager downManager = new ContactDownloadManager(userInfo, downCallBack);
		downManager.downloadContact();
	}
	
	private OnKeyListener onKeyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only DPAD_DOWN and ENTER on either search field are consumed (returning true); every
			// other key returns false and gets normal handling.
			switch (v.getId()) {
			case R.id.et_search_keyword:
				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode==KeyEvent.KEYCODE_ENTER){
					searchInput.requestFocus();
					keyBoardCancle();
					return true;
				}
				break;
			case R.id.local_search_keyword:
				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_ENTER){
					localSearchInput.requestFocus();
					keyBoardCancle();
					return true;
				}
				break;
			}
			return false;
		}
	};
	
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(final View editView, boolean focusFlag) {
			// Focus gained: shows the cancel button, shrinks the left padding to 15 px, starts
			// sliding the title out and opens the keyboard.
			if (focusFlag) {
				cancelSearch.setVisibility(View.VISIBLE);
				searchInput.setPadding(15, searchInput.getPaddingTop(), searchInput.getPaddingRight(),
						searchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniOut);
				TimerTask mTimerTask = new TimerTask() {

					@Override
					public void run() {
						contactsTitleLayout.setVisibility(View.GONE);
						contactsLayout.setAnimation(mContactAniOut);
						searchBackground.setVisibility(View.VISIBLE);
					}

				};
				// run() is called directly, not scheduled on a Timer, so the title is hidden at
				// once on this thread while mTitleAniOut has only just started.
				mTimerTask.run();
				showKeyboard(mContext, editView);
			} else {
				cancelSearch.setVisibility(View.GONE);
				searchInput.setPadding(searchPaddingLeft, searchInput.getPaddingTop(), searchInput.getPaddingRight(),
						searchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniIn);
				TimerTask mTimerTask = new TimerTask() {

					@Override
					public void run() {
						contactsLayout.setAnimation(mContactAniIn);
						contactsTitleLayout.setVisibility(View.VISIBLE);
						searchBackground.setVisibility(View.VISIBLE);
					}
				};
				mTimerTask.run();
				// Clearing the text fires searchTextWatcher, whose afterTextChanged shows the full
				// list and makes searchBackground visible; the GONE just after is therefore the
				// final state.
				searchInput.setText("");
				hideKeyboard(mContext, editView);
				searchBackground.setVisibility(View.GONE);
				// With nothing loaded, the directory list stays hidden after leaving search.
				if (contactData.size() == 0 || contactData.isEmpty()) {
					contactsList.setVisibility(View.GONE);
				}

			}

		}
	};
	
	private OnFocusChangeListener localOnFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(final View editView, boolean focusFlag) {
			if (focusFlag) {
				localCancelSearch.setVisibility(View.VISIBLE);
				localSearchInput.setPadding(15, localSearchInput.getPaddingTop(), localSearchInput.getPaddingRight(),
						localSearchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniOut);
				TimerTask mTimerTask = new TimerTask() {

					@Override
					public void run() {
						contactsTitleLayout.setVisibility(View.GONE);
						localContactsLayout.setAnimation(mContactAniOut);
						localSearchBackground.setVisibility(View.VISIBLE);
					}

				};
				mTimerTask.run();
				showKeyboard(mContext, editView);
			} else {
				localCancelSearch.setVisibility(View.GONE);
				localSearchInput.setPadding(searchPaddingLeft, localSearchInput.getPaddingTop(), localSearchInput.getPaddingRight(),
						localSearchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniIn);
				TimerTask mTimerTask = new TimerTask() {

					@Override
					public void run() {
						localContactsLayout.setAnimation(mContactAniIn);
						contactsTitleLayout.setVisibility(View.VISIBLE);
						localSearchBackground.setVisibility(View.VISIBLE);
					}
				};
				mTimerTask.run();
				localSearchInput.setText("");
				hideKeyboard(mContext, editView);
				localSearchBackground.setVisibility(View.GONE);
				// localContactData is assigned only in onQueryComplete, so this branch relies on
				// the device query having completed.
				if (localContactData.size() == 0 || localContactData.isEmpty()) {
					localContactsList.setVisibility(View.GONE);
				}

			}
			
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Map<String, Object> propertyMap;
			switch (v.getId()) {
			case R.id.add_group_contact:
				propertyMap = ObjectFactory.newHashMap();
				// Opens group creation in CREATE mode.
				propertyMap.put("createGroupType", CreateGroupChatActivity.GroupEditType.CREATE.getValue());
				IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, propertyMap);
				break;
			case R.id.group_click_layout:
				EventProcessor.getInstance(mContext).addAction(
						"umsapp://view/contact-structure", mContext);
				break;
			case R.id.my_dept:
				IntentUtil.startActivity(mContext, GroupDetailActivity.class, deptMap);
				break;
			case R.id.local_contact_click:
				// An empty device list only produces a toast; the screen still switches to the
				// local contacts layout.
				if(localContactData.size()==0){
					String getLocalContactFail = getResources().getString(R.string.local_contact_permit_deny);
					UIUtils.showToast(mContext, getLocalContactFail);
				}
				// Hides the clicked button. The contact and back_layout cases make it visible
				// again.
				v.setVisibility(View.INVISIBLE);
				contactsLayout.setVisibility(View.GONE);
				corporationLogo.setVisibility(View.GONE);
				backTitleLayout.setVisibility(View.VISIBLE);
				String localContact = mContext.getResources().getString(R.string.local_contact);
				centertitleContact.setText(localContact);
				contact.setVisibility(View.VISIBLE);
				localContactsLayout.setVisibility(View.VISIBLE);
				
				break;
			case R.id.contacts_title:
				// No break here: a title tap stops any fling with a zero-distance scroll, then
				// falls through to drop the keyboard, clear search focus and jump to the top.
				contactsList.smoothScrollBy(0, 0);
			case R.id.search_background:
				keyBoardCancle();
				searchInput.clearFocus();
				contactsList.setSelection(0);
				break;
			case R.id.local_search_background:
				keyBoardCancle();
				localSearchInput.clearFocus();
				localContactsList.setSelection(0);
				break;
			case R.id.contact:
				final String contactStr = mContext.getResources().getString(R.string.contact);
				// getChildAt counts only the rows currently laid out, so the first two visible
				// rows are both checked for the button that local_contact_click hid.
				if (contactsList.getChildAt(1).findViewById(R.id.local_contact_click) !=null) {
					contactsList.getChildAt(1).findViewById(R.id.local_contact_click).setVisibility(View.VISIBLE);

				}
				if (contactsList.getChildAt(0).findViewById(R.id.local_contact_click) !=null) {
					contactsList.getChildAt(0).findViewById(R.id.local_contact_click).setVisibility(View.VISIBLE);

				}
				centertitleContact.setText(contactStr);
				contactsLayout.setVisibility(View.VISIBLE);
				corporationLogo.setVisibility(View.VISIBLE);
				backTitleLayout.setVisibility(View.GONE);
				contactDivideView.setVisibility(View.GONE);
				contactGroupList.setVisibility(View.GONE);
				localContactsLayout.setVisibility(View.GONE);
				contact.setVisibility(View.GONE);
				break;
			case R.id.back_layout:
				final String contactString = mContext.getResources().getString(R.string.contact);
				centertitleContact.setText(contactString);
				contactsLayout.setVisibility(View.VISIBLE);
				corporationLogo.setVisibility(View.VISIBLE);
				backTitleLayout.setVisibility(View.GONE);
				contactDivideView.setVisibility(View.GONE);
				contactGroupList.setVisibility(View.GONE);
				localContactsLayout.setVisibility(View.GONE);
				contact.setVisibility(View.GONE);
				// Any failure while looking up the second visible row and its button is swallowed,
				// so the back action always completes.
				try {
					contactsList.getChildAt(1).findViewById(R.id.local_contact_click).setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	private void showContacts() {

		// First build: creates the adapter, the count footer and the item click handler once;
		// later calls only update them.
		if (contactAdapter == null) {
			contactAdapter = new ContactSortAdapter(mContext, contactData, onClickListener);
			// Subtracts the favorites and one more entry: 50 rows with 3 favorites show 46.
			int mCount = contactData.size() - contactFavoriteList.size() - 1;
			if (isAdded()) {
				String contactCount = getResources().getString(R.string.contacts_count, mCount);
				contactsCount = new TextView(getActivity());
				contactsCount.setText(contactCount);
				// The footer is added before setAdapter, which older ListView versions require.
				contactsList.addFooterView(contactsCount);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				contactsCount.setGravity(Gravity.CENTER);
				contactsCount.setLayoutParams(layoutParams);
				contactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				contactsList.setAdapter(contactAdapter);
				// 去掉每个item的分割线
				contactsList.setDividerHeight(0);
				contactsList.setOnItemClickListener(onItemClickListener);
			}
			dismissLoadingDialog();
		} else {
			if (isAdded()) {
				// On updates only the favorites are subtracted, for example 50 rows with 3
				// favorites show 47.
				int mCount = contactData.size() - contactFavoriteList.size();
				String contactCount = getResources().getString(R.string.contacts_count, mCount);
				contactsCount.setText(contactCount);
				contactAdapter.setContactData(contactData);
				contactAdapter.notifyDataSetChanged();
				refreshHandler.sendEmptyMessageDelayed(TYPE_SELECT_REF, 100);
			}
			dismissLoadingDialog();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/*
	 * 触摸列表时收起键盘
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returning false leaves the touch to the list, so scrolling and item clicks still
			// work after the keyboard call.
			switch (v.getId()) {
			case R.id.contacts_listview:
			case R.id.myListView_contactSearch:
				keyBoardCancle();
				break;
			case R.id.local_MyListView_contactSearch:
				keyBoardCancle();
				break;
			}
			return false;
		}

	};

	/**
	 * Strips spaces, splits on the Chinese runs and keeps the first letter of each Latin piece:
	 * "ab 中 cd" becomes "ab中cd", then ["ab", "cd"], then "ac". Empty pieces, as when the key
	 * starts with a Chinese character, are skipped; a null or empty key gives "".
	 */
	private String getSimpleSpell(String sortKey) {
		String simpleSpell = "";

		if (sortKey != null && sortKey.length() > 0) {
			String[] enStrs = sortKey.replace(" ", "").split(chReg);
			for (int i = 0, length = enStrs.length; i < length; i++) {

				if (enStrs[i].length() > 0) {
					simpleSpell += enStrs[i].charAt(0);
				}

			}
		}

		return simpleSpell;
	}

	/**
	 * Same split as getSimpleSpell, but the Latin pieces are joined whole: "ab 中 cd" gives "abcd".
	 */
	private String getWholeSpell(String sortKey) {
		String wholeSpell = "";

		if (sortKey != null && sortKey.length() > 0) {
			String[] enStrs = sortKey.replace(" ", "").split(chReg);
			for (int i = 0, length = enStrs.length; i < length; i++) {
				if (enStrs[i].length() > 0) {
					wholeSpell += enStrs[i];
				}

			}
		}

		return wholeSpell;
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Queries the database on every text change and builds a new SearchSqlAdapter from the
			// cursor each time.
			mCursor = ContactsDB.getInstance(mContext).selectContactByCursor(s.toString());
			if (mCursor != null) {
				if (mCursor.getCount() == 0) {
					contactsSearchList.setVisibility(View.GONE);
				} else {
					contactsSearchList.setVisibility(View.VISIBLE);
				}

				mSqlAdapter = new SearchSqlAdapter(getActivity(), mCursor, R.layout.a_contacts_sort);
				String contactCount = getResources().getString(R.string.contacts_count, mCursor.getCount());
				// The results are attached only after initSearchListFootView has created the
				// footer, that is, after the first contact load.
				if (tvContactsCount != null) {
					tvContactsCount.setText(contactCount);
					contactsSearchList.setAdapter(mSqlAdapter);
					contactsSearchList.setDividerHeight(0);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after onTextChanged for the same edit, so for non-empty text the search list
			// ends visible whatever onTextChanged set; empty text restores the full list.
			if (s.length() > 0) {
				searchBackground.setVisibility(View.GONE);
				contactsSearchList.setVisibility(View.VISIBLE);
				contactsSearchList.setFocusableInTouchMode(true);
				contactsList.setVisibility(View.GONE);
			} else {
				searchBackground.setVisibility(View.VISIBLE);
				contactsSearchList.setVisibility(View.INVISIBLE);
				contactsList.setVisibility(View.VISIBLE);
				contactsList.setFocusableInTouchMode(true);
			}
		}
	};
	
	
	private TextWatcher localSearchTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String searchStr = s.toString();
			localSearchContactData = new ArrayList<Map<String,String>>();
			// Input starting with a digit, '/' or '+' is treated as a number: hyphens and
			// whitespace are stripped before matching the mobile, so "138-00" searches for
			// "13800", while the name is matched against the raw text.
			if(searchStr.matches("^([0-9]|[/+]).*")){
				String simpleStr = searchStr.replaceAll("\\-|\\s", "");
				for(Map<String, String> contact : localContactData){
					if(MapUtil.getString(contact, "mobile").contains(simpleStr) || MapUtil.getString(contact, "name").contains(searchStr)){
						if (!localSearchContactData.contains(contact)) {
							localSearchContactData.add(contact);
						}
					}
				}
			}else{
				// Otherwise the match is case-insensitive on name, pinyin with spaces removed,
				// initials and whole spelling. An empty input is contained in every string, so all
				// contacts match.
				for(Map<String, String> contact : localContactData){
					if(MapUtil.getString(contact, "name").toLowerCase(Locale.CHINESE).contains(searchStr.toLowerCase(Locale.CHINESE))
						|| MapUtil.getString(contact, "pinyin").toLowerCase(Locale.CHINESE).replace(" ", "").contains(searchStr.toLowerCase(Locale.CHINESE))
						|| getSimpleSpell(MapUtil.getString(contact, "pinyin")).toLowerCase(Locale.CHINESE).contains(searchStr.toLowerCase(Locale.CHINESE))
						|| getWholeSpell(MapUtil.getString(contact, "pinyin")).toLowerCase(Locale.CHINESE).contains(searchStr.toLowerCase(Locale.CHINESE)) ){
						if (!localSearchContactData.contains(contact)) {
							localSearchContactData.add(contact);
						}
					}
				}
			}
			// A new adapter and click listener are attached on every text change rather than
			// updating one.
			localSearchContactAdapter = new ContactsAdapter(mContext, localSearchContactData);
			localContactsSearchList.setAdapter(localSearchContactAdapter);
			localContactsSearchList.setDividerHeight(0);
			localContactsSearchList.setOnItemClickListener(onItemClickListener);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				localSearchBackground.setVisibility(View.GONE);
				localContactsSearchList.setVisibility(View.VISIBLE);
				localContactsSearchList.setFocusableInTouchMode(true);
				localContactsList.setVisibility(View.GONE);
			} else {
				localSearchBackground.setVisibility(View.VISIBLE);
				localContactsSearchList.setVisibility(View.INVISIBLE);
				contactsList.setVisibility(View.VISIBLE);
				localContactsList.setVisibility(View.VISIBLE);
				localContactsList.setFocusableInTouchMode(true);
			}
		}
	};

	private MyProgressDialog mWaitDialog;

	/**
	 * A dialog is created only when none is open, so repeated refreshes don't stack dialogs; the
	 * host activity is cast to HomeActivity to show it.
	 */
	private void showWaitDialog() {
		if (getActivity() != null) {
			String isUpdateContact = getActivity().getResources().getString(R.string.is_uolaod_contact);
			if (mWaitDialog == null) {
				mWaitDialog = new MyProgressDialog(isUpdateContact);
				((HomeActivity) getActivity()).showDialog(null, mWaitDialog);
			}
		}
	}

	/**
	 * Resets mWaitDialog to null so the next showWaitDialog can open a new one; any exception from
	 * dismiss is ignored.
	 */
	protected void dismissLoadingDialog() {
		try {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		} catch (Exception e) {

		}
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			localContactData = ObjectFactory.newArrayList();
			List<Map<String, String>> list1 = new ArrayList<>();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// Indexes follow the projection in initQuery: 1 is the display name, 2 the
					// number and 3 the sort key.
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);

					Map<String, String> contactItem = new HashMap<>();
					contactItem.put("name", name);
					contactItem.put("mobile", number);
					contactItem.put("pinyin", sortKey);
					list1.add(contactItem);

				}
				// HashSet uses map equality, so rows with the same name, number and sort key are
				// kept once, in first-seen order.
				Set<Map> s = new HashSet<Map>();
				for (Map<String, String> map : list1) {
					if (s.add(map)) {
						localContactData.add(map);
					}
				}

				// The first result creates the footer and adapter, and only while the fragment is
				// attached; later results update the count and data in place.
				if (localContactAdapter == null) {
					if (isAdded()) {
						localContactAdapter = new ContactSortLocalAdapter(mContext, localContactData);
						int mCount = localContactData.size();
						String contactCount = getActivity().getResources().getString(R.string.contacts_count, mCount);
						localContactsCount = new TextView(getActivity());
						localContactsCount.setText(contactCount);
						localContactsList.addFooterView(localContactsCount);
						AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
						localContactsCount.setGravity(Gravity.CENTER);
						localContactsCount.setLayoutParams(layoutParams);
						localContactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						localContactsList.setAdapter(localContactAdapter);
						// 去掉每个item的分割线
						localContactsList.setDividerHeight(0);
						localContactsList.setOnItemClickListener(onItemClickListener);
					}

				} else {
					if (isAdded()) {
						int mCount = localContactData.size();
						String contactCount = getResources().getString(R.string.contacts_count, mCount);
						localContactsCount.setText(contactCount);
						localContactAdapter.setContactData(localContactData);
						localContactAdapter.notifyDataSetChanged();
					}
				}

			}
		}
	}
	
	private void setSearchHintCenter(){
		RelativeLayout.LayoutParams layoutParmas = (RelativeLayout.LayoutParams) searchInput.getLayoutParams();
		int marginLeft = layoutParmas.leftMargin;
		int marginRight = layoutParmas.rightMargin;
		// Derives the padding from the screen width, not the laid-out width: a 1080 px screen with
		// 30 px margins on each side gives 1020 / 4 = 255.
		int searchInputWidth = displayMetrics.widthPixels - marginLeft - marginRight;
		searchPaddingLeft = searchInputWidth / 4;
		searchInput.setPadding(searchPaddingLeft, searchInput.getPaddingTop(), searchInput.getPaddingRight(),
				searchInput.getPaddingTop());
		
	}
}
