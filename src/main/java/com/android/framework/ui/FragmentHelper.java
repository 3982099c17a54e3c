package com.android.framework.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment 与对话框的管理工具
 */
public class FragmentHelper {

	private final FragmentManager mFragmentManager;
	private final Map<Class<?>, Fragment> mFragments = new HashMap<Class<?>, Fragment>();

	public FragmentHelper(FragmentManager fragmentManager) {
		mFragmentManager = fragmentManager;
	}

	/**
	 * 同一个 helper 对同一个类总是返回同一个实例，第一次调用时创建
	 */
	public Fragment findFragment(Class<? extends Fragment> clazz) {
		Fragment fragment = mFragments.get(clazz);
		if (fragment == null) {
			try {
				fragment = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("cannot create " + clazz, e);
			}
			mFragments.put(clazz, fragment);
		}
		return fragment;
	}

	public void showDialog(Bundle args, BaseDialogFragment dialog) {
		if (args != null) {
			dialog.setArguments(args);
		}
		dialog.show(mFragmentManager, dialog.getClass().getName());
	}
}
