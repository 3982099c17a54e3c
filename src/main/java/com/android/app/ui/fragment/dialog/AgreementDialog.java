/*
 * Modal dialog that shows agreement text as HTML and asks the user to accept it. Both buttons
 * follow the checkbox: checking it enables them and sets one text color, and unchecking disables
 * them and sets another. Accepting writes agreement=true to the app preference store and then
 * dismisses; declining only dismisses. The content survives recreation through the saved instance
 * state, and the dialog root is sized to full width and 80% of screen height.
 */
package com.android.app.ui.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.custom.MyManager;
import com.jalravel.umsapp.aphone.appid213.R;

public class AgreementDialog extends MyBaseDialog {

	private TextView agreeInfo = null;
	private Button btnAgreementNegative,btnAgreementPositive;
	/**
	 * 设置内容
	 */
	private String mLoadingMsg = null;

	/**
	 * Returned by cancelable(); false unless setCancelAble(true) is called.
	 */
	private boolean cancelAble = false;
	/**
	 * Null after the no-arg constructor; setupView then fills it from getActivity().
	 */
	private Activity mActivity = null;
	private CheckBox agreeCheck;
	public AgreementDialog() {

	}

	/**
	 * The content is HTML text, rendered with Html.fromHtml in setupView.
	 */
	public AgreementDialog(Activity activity, String content) {
		mActivity = activity;
		mLoadingMsg = content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the no-arg constructor leaves the content null, so it is read back from
		// the key written in onSaveInstanceState.
		if (mLoadingMsg == null && savedInstanceState != null) {
			mLoadingMsg = savedInstanceState.getString("agreement_content");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("agreement_content", mLoadingMsg);
	}

	@Override
	public void setupView(View v, Bundle savedInstanceState) {

		agreeInfo = (TextView) v.findViewById(R.id.agree_info);
		btnAgreementNegative = (Button) v.findViewById(R.id.agreement_negative);
		btnAgreementPositive = (Button) v.findViewById(R.id.agreement_positive);
		agreeCheck = (CheckBox) v.findViewById(R.id.agree_check);
		agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					btnAgreementNegative.setEnabled(true);
					btnAgreementPositive.setEnabled(true);
					btnAgreementNegative.setTextColor(-16745729);
					btnAgreementPositive.setTextColor(-16745729);
				} else {
					btnAgreementNegative.setEnabled(false);
					btnAgreementPositive.setEnabled(false);
					btnAgreementNegative.setTextColor(-5526613);
					btnAgreementPositive.setTextColor(-5526613);
				}
			}
		});

		btnAgreementNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		btnAgreementPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 同意用户协议，保存点击同意的标志
				MyManager.getMyPreference().write("agreement", "true");
				dismiss();
			}
		});
		if (mLoadingMsg != null) {
			// Html.fromHtml renders the tags in the content, unlike setLoadingMsg, which sets
			// plain text.
			agreeInfo.setText(Html.fromHtml(mLoadingMsg));
		}

		DisplayMetrics dm = new DisplayMetrics();
		// Falls back to the hosting Activity when none was given at construction.
		if (mActivity == null) {
			mActivity = getActivity();
		}
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a display 2000 pixels tall gives 1600; the int cast drops any fraction.
		int screenHeigh = (int) (dm.heightPixels * 0.8);
		// A width of -1 is MATCH_PARENT, so the root fills the available width.
		setDialogSize(v,-1,screenHeigh);
	}

	@Override
	public void setupData(Bundle savedInstanceState) {

	}

	// 返回dialog的布局
	@Override
	public int getConvertViewId() {
		return R.layout.d_agreement;
	}

	// 返回样式
	@Override
	public int getTheme() {
		return MYTHEME3;
	}

	/**
	 * Takes effect only once setupView has found the text view; before that the call is ignored,
	 * and the text is shown without HTML formatting.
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
}
