/*
 * Shows a centered wait dialog that the user cannot cancel; its message is fixed through the
 * constructor or updated with setLoadingMsg. The message view is looked up in setupView, and the
 * constructor text is applied there when it is not null.
 */
package com.android.app.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid98.R;

/***
 * 表示等待的对话框
 * 
 * 
 */
@SuppressLint("ValidFragment")
public class ProgressDialog extends MyBaseDialog {

	private TextView loadMsg = null;
	/**
	 * When null, the message view keeps whatever text it already has.
	 */
	private String mLoadingMsg = null;

	public ProgressDialog() {

	}


	public ProgressDialog(String mLoadingMsg) {
		this.mLoadingMsg = mLoadingMsg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView(View rootView, Bundle bundle) {
		loadMsg = (TextView) rootView.findViewById(R.id.loading_message);
		if (mLoadingMsg != null) {
			loadMsg.setText(mLoadingMsg);
		}
	}

	@Override
	public void setupData(Bundle bundle) {
	}

	@Override
	public int getConvertViewId() {
		return R.layout.d_loading;
	}

	@Override
	public int getTheme() {
		return MYTHEME3;
	}

	/**
	 * 设置加载提示文字
	 * 
	 * @param msg
	 */
	public void setLoadingMsg(String msg) {
		// Calls made before setupView are ignored rather than saved, so text set that early never
		// appears.
		if (loadMsg != null) {
			loadMsg.setText(msg);
		}
	}

	@Override
	public int displayWindowLocation() {

		return Gravity.CENTER;
	}

	@Override
	public boolean cancelable() {
		return false;
	}
}
