/*
 * Shows the members of a group chat in a list, lets the user filter them by typed text, and
 * returns the picked member's name to the screen that opened it. initData reads the group map from
 * the launching intent, and each onResume starts InitGroupContactTask, which loads the room's
 * contacts into contactList off the main thread and then posts GROUPCONTACTREF so
 * refreshGroupContact builds or refreshes the adapter. Typing swaps the full list for a search
 * list filtered from contactList. Tapping a row in either list puts its "name" into the result
 * intent and finishes. Focus changes on the search box move the hint padding, clear the text and
 * show or hide the keyboard.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.ui.adapter.ContactsAdapter;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 群成员联系人
 */
public class AtMemberActivity extends MyBaseActivity {
	private Context mContext;

	/**
	 * Message code posted by InitGroupContactTask to tell refreshGroupContact that contactList has
	 * been loaded.
	 */
	private final int GROUPCONTACTREF = 1;
	/**
	 * Result code passed to setResult when a member is picked; it shares the value 1 with
	 * GROUPCONTACTREF, but the two travel through different channels.
	 */
	private final int contactSelect = 1;
	/**
	 * Room members written by the background task and then read by the handler, the search filter
	 * and item clicks; each map's "name" entry is what gets returned.
	 */
	private List<Map<String, String>> contactList;
	private ListView groupContactList, contactsSearchList;
	private EditText searchInput;
	private View searchBackground;
	private TextView cancelSearch;
	/**
	 * Left padding that pushes the hint toward the middle, computed once by setSearchHintCenter
	 * and restored whenever the search box loses focus.
	 */
	private int searchPaddingLeft = 0;
	/**
	 * Current search results; positions in contactsSearchList index into this list, not into
	 * contactList.
	 */
	private List<Map<String, String>> searchContactsList;
	private ContactsAdapter groupContactAdapter, searchGroupAdapter;
	/**
	 * Group data from the launching intent; its "roomId" selects which contacts are loaded.
	 */
	private Map<String, Object> groupDetail;

	@Override
	public int getRootViewId() {
		return R.layout.p_at_member;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		groupContactList = (ListView) rootView.findViewById(R.id.at_member_list);
		groupContactList.setDividerHeight(0);
		searchInput = (EditText) rootView.findViewById(R.id.et_search_keyword);
		contactsSearchList = (ListView) rootView.findViewById(R.id.myListView_contactSearch);
		searchBackground = rootView.findViewById(R.id.search_background);
		searchBackground.setOnClickListener(onClickListener);
		cancelSearch = (TextView) rootView.findViewById(R.id.cancel_search);
		cancelSearch.setFocusableInTouchMode(true);
		rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		groupContactList.setOnItemClickListener(onItemClickListener);
		contactsSearchList.setOnItemClickListener(onItemClickListener);
		searchInput.addTextChangedListener(searchTextWatcher);
		searchInput.setOnFocusChangeListener(onFocusChangeListener);

		setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.top_layout), (TextView) rootView.findViewById(R.id.at_member_title));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 设置搜索框初始位置
		setSearchHintCenter();
		groupDetail = (Map<String, Object>) IntentUtil.getData(getIntent());
		String groupId = MapUtil.getString(groupDetail,"group_id");
		// The group id is copied under the "guid" key as well, so readers of groupDetail find it
		// under either name.
		groupDetail.put("guid",groupId);
	}

	/**
	 * 隐藏软键盘
	 *
	 * @param context
	 * @param view
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 *
	 * @param context
	 * @param view
	 */
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume rather than once, so members changed while this
		// screen was hidden show up again.
		new InitGroupContactTask().execute();
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {
		// 字符数组更新后调用的方法
		@Override
		public void afterTextChanged(Editable s) {
			// afterTextChanged runs after onTextChanged, so the visibility chosen here is the one
			// left on screen for each edit; clearing the text brings back the full member list.
			if (s.length() > 0) {
				searchBackground.setVisibility(View.GONE);
				contactsSearchList.setVisibility(View.VISIBLE);
				contactsSearchList.setFocusableInTouchMode(true);
				groupContactList.setVisibility(View.GONE);
			} else {
				searchBackground.setVisibility(View.VISIBLE);
				contactsSearchList.setVisibility(View.INVISIBLE);
				groupContactList.setVisibility(View.VISIBLE);
				groupContactList.setFocusableInTouchMode(true);
			}
		}

		// 字符数组更新前调用的方法
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// 字符数组更新时调用的方法
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A new result list and adapter are built on every edit, filtering contactList against
			// the whole current text.
			searchContactsList = ObjectFactory.newArrayList();

			searchContactsList = ContactsDB.getInstance(mContext).selectAtContactByString(contactList, s.toString());

			if (searchContactsList.size() == 0) {
				contactsSearchList.setVisibility(View.GONE);
			} else {
				contactsSearchList.setVisibility(View.VISIBLE);
			}
			searchGroupAdapter = new ContactsAdapter(mContext, searchContactsList);
			contactsSearchList.setAdapter(searchGroupAdapter);
			contactsSearchList.setDividerHeight(0);

		}
	};

	private void setSearchHintCenter() {
		RelativeLayout.LayoutParams layoutParmas = (RelativeLayout.LayoutParams) searchInput.getLayoutParams();

		int marginLeft = layoutParmas.leftMargin;
		int marginRight = layoutParmas.rightMargin;

		// Worked example: a 1080 px wide screen with 30 px margins on each side gives an input
		// width of 1020 px and a left padding of 255 px.
		int searchInputWidth = displayMetrics.widthPixels - marginLeft - marginRight;
		searchPaddingLeft = searchInputWidth / 4;
		searchInput.setPadding(searchPaddingLeft, searchInput.getPaddingTop(), searchInput.getPaddingRight(), searchInput.getPaddingTop());
	}

	private android.view.View.OnFocusChangeListener onFocusChangeListener = new android.view.View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus puts the text near the left edge with a fixed 15 px padding and shows
			// the cancel label and the keyboard; losing focus undoes all of this.
			if (hasFocus) {
				cancelSearch.setVisibility(View.VISIBLE);
				searchInput.setPadding(15, searchInput.getPaddingTop(), searchInput.getPaddingRight(), searchInput.getPaddingTop());
				searchBackground.setVisibility(View.VISIBLE);
				showKeyboard(mContext, v);
			} else {
				cancelSearch.setVisibility(View.GONE);
				searchInput.setPadding(searchPaddingLeft, searchInput.getPaddingTop(), searchInput.getPaddingRight(), searchInput.getPaddingTop());
				// Clearing the text fires searchTextWatcher, which hides the search list and shows
				// the full list again.
				searchInput.setText("");
				hideKeyboard(mContext, v);
				searchBackground.setVisibility(View.GONE);
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			// Clearing focus here triggers the lost-focus branch of onFocusChangeListener, which
			// resets the search box.
			case R.id.search_background:
				keyBoardCancle();
				searchInput.clearFocus();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler refreshGroupContact = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GROUPCONTACTREF:
				// The first load creates the adapter; later resumes keep the same adapter and only
				// swap in the new list.
				if (groupContactAdapter == null) {
					groupContactAdapter = new ContactsAdapter(mContext, contactList);
					groupContactList.setAdapter(groupContactAdapter);
				} else {
					groupContactAdapter.setContactData(contactList);
					groupContactAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/** 获取群联系人 */
	private class InitGroupContactTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			String roomId = MapUtil.getString(groupDetail, "roomId");
			contactList = MyDataBase.getInstance(mContext).getRoomContacts(roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute already runs on the main thread; the update still goes through the
			// handler message.
			refreshGroupContact.sendEmptyMessage(GROUPCONTACTREF);
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// The list's view id tells which data set the tapped position belongs to: contactList
			// for the full list, searchContactsList for the search results.
			switch (arg0.getId()) {
			case R.id.at_member_list:
				String userName = MapUtil.getString(contactList.get(arg2), "name");
				Intent mIntent = new Intent();
				mIntent.putExtra("name", userName);
				setResult(contactSelect, mIntent);
				finish();

				break;

			case R.id.myListView_contactSearch:
				String contactUserName = MapUtil.getString(searchContactsList.get(arg2), "name");
				Intent intent = new Intent();
				intent.putExtra("name", contactUserName);
				setResult(contactSelect, intent);
				finish();
				break;
			}
		}
	};

	protected void keyBoardCancle() {
		// peekDecorView returns null while the window has no decor view yet; in that case there is
		// no keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
