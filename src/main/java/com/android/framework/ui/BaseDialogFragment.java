package com.android.framework.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * 对话框基类：布局取自 getRootViewId，随后 initView、initData
 */
public abstract class BaseDialogFragment extends DialogFragment implements IUiInterface {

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
}
