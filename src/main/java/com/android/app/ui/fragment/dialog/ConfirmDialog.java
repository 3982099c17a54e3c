/*
 * Modal two-button dialog that shows HTML text and hands both button actions to a ConfirmInterface
 * set through setConfirListener. Neither button dismisses the dialog itself, and with no listener
 * set, taps do nothing. The root is sized to full width and a quarter of screen height.
 */
package com.android.app.ui.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravel.umsapp.aphone.appid213.R;

public class ConfirmDialog extends MyBaseDialog {

	private TextView agreeInfo = null;
	private TextView btnAgreementNegative,btnAgreementPositive;
	/**
	 * 设置内容
	 */
	private String mLoadingMsg = null;

	private boolean cancelAble = false;
	private Activity mActivity = null;
	/**
	 * Null until setConfirListener is called; both click handlers check for null before calling
	 * it.
	 */
	private ConfirmInterface confirmInterface;

	public ConfirmDialog() {

	}

	/**
	 * The content is not written to the instance state, so a dialog recreated through the no-arg
	 * constructor shows no text from this class.
	 */
	public ConfirmDialog(Activity activity, String content) {
		mActivity = activity;
		mLoadingMsg = content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView(View v, Bundle savedInstanceState) {

		agreeInfo = (TextView) v.findViewById(R.id.agree_info);
		btnAgreementNegative = (TextView) v.findViewById(R.id.agreement_negative);
		btnAgreementPositive = (TextView) v.findViewById(R.id.agreement_positive);

		btnAgreementNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(confirmInterface != null){
					confirmInterface.negative();
				}
			}
		});

		btnAgreementPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(confirmInterface != null){
					confirmInterface.positive();
				}
			}
		});
		if (mLoadingMsg != null) {
			agreeInfo.setText(Html.fromHtml(mLoadingMsg));
		}

		DisplayMetrics dm = new DisplayMetrics();
		// The no-arg constructor leaves mActivity null, so fall back to the host activity.
		Activity activity = mActivity != null ? mActivity : getActivity();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a display 2000 pixels tall gives 500.
		int screenHeigh = (int) (dm.heightPixels * 0.25);
		setDialogSize(v,-1,screenHeigh);
	}

	@Override
	public void setupData(Bundle savedInstanceState) {

	}

	// 返回dialog的布局
	@Override
	public int getConvertViewId() {
		return R.layout.d_confirm;
	}

	// 返回样式
	@Override
	public int getTheme() {
		return MYTHEME3;
	}

	/**
	 * Sets plain text, not HTML, and is ignored before setupView has run.
	 */
	public void setLoadingMsg(String info) {
		if (agreeInfo != null) {
			agreeInfo.setText(info);
		}
	}

	@Override
	public int displayWindowLocation() {
		return Gravity.CENTER;
	}

	/**
	 * 是否可以撤销 参数 cancelAble 是否可以撤销
	 */
	public void setCancelAble(boolean cancelAble) {
		this.cancelAble = cancelAble;
	}

	/**
	 * 重新布置dailog大小
	 */
	private void setDialogSize(View v, int widthLayout, int heightLayout) {
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.dialog_root);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(widthLayout, heightLayout);
		rl.setLayoutParams(lp1);
	}

	@Override
	public boolean cancelable() {
		return cancelAble;
	}

	/**
	 * The listener is read at click time, so it can be set before or after the view is built.
	 */
	public void setConfirListener(ConfirmInterface confirmInterface){
		this.confirmInterface = confirmInterface;
	}

	/**
	 * Callers must dismiss the dialog from these callbacks if it should close.
	 */
	public interface ConfirmInterface{
		/**
		 * 左按钮监听
		 */
		void negative();
		/**
		 * 右按钮监听
		 */
		void positive();
	}
}
