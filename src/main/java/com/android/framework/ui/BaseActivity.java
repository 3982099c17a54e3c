package com.android.framework.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity 基类：onBeforeContentView，设置 getRootViewId 的布局，然后 initView、initData、onCreateActivity
 */
public abstract class BaseActivity extends FragmentActivity implements IActivity {

	protected FragmentHelper mFragmentHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentHelper = new FragmentHelper(getSupportFragmentManager());
		onBeforeContentView(savedInstanceState);
		View root = getLayoutInflater().inflate(getRootViewId(), null);
		setContentView(root);
		initView(root, savedInstanceState);
		initData(savedInstanceState);
		onCreateActivity(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		onDestroyActivity();
		super.onDestroy();
	}

	@Override
	public void onBeforeContentView(Bundle savedInstanceState) {
	}

	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroyActivity() {
	}

	public FragmentHelper getFragmentHelper() {
		return mFragmentHelper;
	}

	@Override
	public void showDialog(Bundle bundle, BaseDialogFragment dialog) {
		mFragmentHelper.showDialog(bundle, dialog);
	}
}
