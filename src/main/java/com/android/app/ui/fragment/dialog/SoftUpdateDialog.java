/*
 * Shows software-update download progress in a dialog anchored to the bottom that the user cannot
 * cancel. setupView sizes the root to full width and a height from a dimension resource. It then
 * binds the progress bar and three text views and fills them with zero values. setProcessInfo must
 * come after setupView, because it writes to those views without null checks. Every text goes
 * through getSpannableString, which styles the whole string bold in one size and color.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.MyFormatter;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

/***
 * 软件更新下载进度对话框
 */
public class SoftUpdateDialog extends MyBaseDialog {

	/**
	 * Fallback height, replaced by the dimension resource in setupView.
	 */
	private int dialog_height = 300;
	private ProgressBar mProgress = null;
	private TextView pTextView = null;
	private TextView pTextView1 = null;
	private TextView pTextPercent = null;
	/**
	 * Placeholder text shown before any progress arrives.
	 */
	private String updateProgress = "0 / 0[kb]";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView(View rootView, Bundle bundle) {
		// getDimension returns pixels as a float, and the cast truncates it, so 300.7 becomes 300.
		dialog_height = (int) getResources().getDimension(R.dimen.softupdate_dialog_height);
		setDialogSize(rootView, ViewGroup.LayoutParams.MATCH_PARENT, dialog_height);
		((TextView) rootView.findViewById(R.id.d_title))
				.setText(R.string.soft_update_dialog_title);
		mProgress = (ProgressBar) rootView.findViewById(R.id.update_progress_bar);
		mProgress.setProgress(0);

		pTextView = (TextView) rootView.findViewById(R.id.text_update);
		pTextView.setText(getSpannableString(updateProgress, R.color.gray_dark_text_color));
		// This text is filled in and kept up to date by setProcessInfo but stays hidden.
		pTextView.setVisibility(View.GONE);

		pTextView1 = (TextView) rootView.findViewById(R.id.text_update_1);
		pTextView1.setText(getSpannableString(updateProgress, R.color.color_blue));

		pTextPercent = (TextView) rootView.findViewById(R.id.text_percent);
		String percentStr = getActivity().getResources().getString(R.string.download_percent_tips,
				"0%");
		pTextPercent.setText(getSpannableString(percentStr, R.color.gray_dark_text_color));

	}

	private void setDialogSize(View rootView, int width, int height) {
		RelativeLayout mRelativeLayout = null;
		LinearLayout.LayoutParams lp1 = null;
		mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_root);
		lp1 = new LinearLayout.LayoutParams(width, height);
		// The new params replace the old ones entirely, so margins defined on the root in the
		// layout are not carried over.
		mRelativeLayout.setLayoutParams(lp1);

	}

	/**
	 * Expects the keys process (String), percent (a String holding a whole number), dldlength and
	 * totalLength (Long); a missing key or a different type throws. For example, percent "42" sets
	 * the bar to 42 and the tip text to use "42%", while the two lengths are formatted as file
	 * sizes.
	 */
	public void setProcessInfo(Map<String, Object> map) {
		String process = (String) map.get("process");
		long precent = Long.parseLong((String) map.get("percent"));
		long dldlength = (Long) map.get("dldlength");
		long totalLength = (Long) map.get("totalLength");
		String alrDld = getActivity()
				.getResources()
				.getString(R.string.soft_alread_dld,
						MyFormatter.formateFileSize(getActivity(), dldlength),
						MyFormatter.formateFileSize(getActivity(), totalLength));
		pTextView.setText(getSpannableString(process, R.color.gray_dark_text_color));
		pTextView1.setText(getSpannableString(alrDld, R.color.color_blue));
		mProgress.setProgress((int) precent);
		String percentStr = getActivity().getResources().getString(R.string.download_percent_tips,
				precent + "%");
		pTextPercent.setText(getSpannableString(percentStr, R.color.gray_dark_text_color));
	}

	private SpannableString getSpannableString(String percentStr, int colorId) {
		SpannableString msp = new SpannableString(percentStr);
		// Size 12 in density-independent units, applied together with color and bold from index 0
		// to the end of the string, so the whole text is styled alike.
		msp.setSpan(new AbsoluteSizeSpan(12, true), 0, percentStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(
				new ForegroundColorSpan(getActivity().getResources().getColor(colorId)), 0,
				percentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, percentStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	@Override
	public void setupData(Bundle bundle) {
	}

	@Override
	public int getConvertViewId() {
		return R.layout.d_fragment_download_soft;
	}

	@Override
	public int getTheme() {

		return MYTHEME1;
	}

	@Override
	public int displayWindowLocation() {
		return Gravity.BOTTOM;
	}

	@Override
	public boolean cancelable() {
		return false;
	}

}
