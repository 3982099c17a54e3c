package com.android.app.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.app.ui.fragment.SearchContactsFragment;
import com.android.app.ui.fragment.SearchDynamicFragment;
import com.jalravel.umsapp.aphone.appid98.R;

/**
 * 搜索：输入关键字后同时搜索联系人和门户动态，页签切换显示哪一种结果
 */
public class SearchActivity extends MyBaseActivity {

	private EditText searchInput;
	private SearchContactsFragment searchContactsFragment;
	private SearchDynamicFragment searchDynamicFragment;

	@Override
	public int getRootViewId() {
		return R.layout.p_search;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		searchInput = (EditText) rootView.findViewById(R.id.et_search_keyword);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					search();
					return true;
				}
				return false;
			}
		});
		rootView.findViewById(R.id.tv_cancel_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				finish();
			}
		});
		((RadioGroup) rootView.findViewById(R.id.rg_search_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showResult(checkedId == R.id.rb_search_contacts);
			}
		});
		setBackColor(mContext, rootView.findViewById(R.id.top_layout));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			searchContactsFragment = (SearchContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
			searchDynamicFragment = (SearchDynamicFragment) getSupportFragmentManager().findFragmentByTag("dynamic");
			if (searchContactsFragment != null && searchDynamicFragment != null) return;
		}
		searchContactsFragment = new SearchContactsFragment();
		searchDynamicFragment = SearchDynamicFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.search_content, searchContactsFragment, "contacts")
				.add(R.id.search_content, searchDynamicFragment, "dynamic").hide(searchDynamicFragment).commit();
		((RadioGroup) findViewById(R.id.rg_search_type)).check(R.id.rb_search_contacts);
	}

	private void showResult(boolean contacts) {
		getSupportFragmentManager().beginTransaction().show(contacts ? searchContactsFragment : searchDynamicFragment)
				.hide(contacts ? searchDynamicFragment : searchContactsFragment).commit();
	}

	private void search() {
		String keyword = searchInput.getText().toString().trim();
		if ("".equals(keyword)) {
			return;
		}
		hideKeyBoard();
		searchContactsFragment.search(keyword);
		searchDynamicFragment.search(keyword);
	}
}
