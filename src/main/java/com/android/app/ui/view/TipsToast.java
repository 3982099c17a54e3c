package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast in the middle of the screen showing an icon above a line of text.
 */
public class TipsToast extends Toast {

	private final ImageView mIconView;
	private final TextView mTextView;

	public TipsToast(Context context) {
		super(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#B3000000"));
		background.setCornerRadius(padding / 2f);
		layout.setBackground(background);
		mIconView = new ImageView(context);
		mTextView = new TextView(context);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setPadding(0, padding / 2, 0, 0);
		layout.addView(mIconView);
		layout.addView(mTextView);
		setView(layout);
		setGravity(Gravity.CENTER, 0, 0);
	}

	public static TipsToast makeText(Context context, int resId, int duration) {
		TipsToast toast = new TipsToast(context);
		toast.setText(resId);
		toast.setDuration(duration);
		return toast;
	}

	public void setIcon(int iconResId) {
		mIconView.setImageResource(iconResId);
	}

	@Override
	public void setText(int resId) {
		mTextView.setText(resId);
	}
}
