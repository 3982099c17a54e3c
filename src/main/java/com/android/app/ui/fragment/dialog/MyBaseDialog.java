package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.framework.ui.BaseDialogFragment;
import com.jalravel.umsapp.aphone.appid98.R;

/**
 * 应用内对话框基类：布局取自 getConvertViewId，随后 setupView、setupData；
 * 主题取自子类的 getTheme，窗口位置取自 displayWindowLocation，能否取消取自 cancelable
 */
public abstract class MyBaseDialog extends BaseDialogFragment implements IBaseDialogInterface {

	/** 底部弹出 */
	public static final int MYTHEME1 = R.style.BottomDialogStyle;
	/** 居中、背景变暗 */
	public static final int MYTHEME3 = R.style.dialog_progress;
	/** 居中、透明背景 */
	public static final int MYTHEME5 = R.style.itvbDialogTheme;

	/**
	 * 对话框在窗口中的位置，Gravity 值
	 */
	public abstract int displayWindowLocation();

	public abstract boolean cancelable();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(cancelable());
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog() == null ? null : getDialog().getWindow();
		if (window != null) {
			window.setGravity(displayWindowLocation());
		}
	}

	@Override
	public int getRootViewId() {
		return getConvertViewId();
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		setupView(view, savedInstanceState);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setupData(savedInstanceState);
	}
}
