package com.android.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：布局取自 getRootViewId，随后 initView、initData
 */
public abstract class BaseFragment extends Fragment implements IFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getRootViewId(), container, false);
		initView(root, savedInstanceState);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	public int initThemeStyle() {
		return 0;
	}

	@Override
	public void onNewIntent(Intent intent) {
	}
}
