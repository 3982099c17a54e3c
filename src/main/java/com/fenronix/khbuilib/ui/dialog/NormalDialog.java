package com.fenronix.khbuilib.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenronix.khbuilib.ui.dialog.base.BaseDialog;
import com.fenronix.khbuilib.ui.dialog.listener.OnBtnClickL;

/**
 * Confirm dialog: a title, a message and one to three buttons. Buttons are given in the order
 * left, right, middle (texts, colours and listeners alike); a tapped button runs its listener and
 * closes the dialog.
 */
public class NormalDialog extends BaseDialog<NormalDialog> {
	private String title = "";
	private int titleTextColor = Color.BLACK;
	private float titleTextSize = 18f;
	private String content = "";
	/** 1: title and message centred; otherwise aligned to the start */
	private int style;
	private int btnNum = 2;
	private String[] btnTexts = {"取消", "确定", "继续"};
	private int[] btnTextColors = {Color.DKGRAY, Color.BLUE, Color.DKGRAY};
	private OnBtnClickL[] listeners = new OnBtnClickL[3];

	private TextView titleView;
	private TextView contentView;
	private final TextView[] buttons = new TextView[3];

	public NormalDialog(Context context) {
		super(context);
	}

	public NormalDialog title(String title) {
		this.title = title;
		return this;
	}

	public NormalDialog titleTextColor(int color) {
		this.titleTextColor = color;
		return this;
	}

	public NormalDialog titleTextSize(float sizeSp) {
		this.titleTextSize = sizeSp;
		return this;
	}

	public NormalDialog content(String content) {
		this.content = content;
		return this;
	}

	public NormalDialog style(int style) {
		this.style = style;
		return this;
	}

	public NormalDialog btnNum(int btnNum) {
		this.btnNum = Math.max(1, Math.min(3, btnNum));
		return this;
	}

	public NormalDialog btnText(String... texts) {
		System.arraycopy(texts, 0, btnTexts, 0, Math.min(texts.length, 3));
		return this;
	}

	public NormalDialog btnTextColor(int... colors) {
		System.arraycopy(colors, 0, btnTextColors, 0, Math.min(colors.length, 3));
		return this;
	}

	public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
		System.arraycopy(onBtnClickLs, 0, listeners, 0, Math.min(onBtnClickLs.length, 3));
	}

	@Override
	public View onCreateView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setPadding(pad, pad, pad, 0);
		contentView = new TextView(context);
		contentView.setPadding(pad, pad, pad, pad);
		root.addView(titleView);
		root.addView(contentView);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// on screen: left, middle, right
		int[] order = {0, 2, 1};
		for (int index : order) {
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, pad / 2, 0, pad / 2);
			final int which = index;
			button.setOnClickListener(v -> {
				if (listeners[which] != null) {
					listeners[which].onBtnClick(NormalDialog.this);
				}
				dismiss();
			});
			buttons[index] = button;
			row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(row);
		return root;
	}

	@Override
	public void setUiBeforeShow() {
		int gravity = style == 1 ? Gravity.CENTER : Gravity.START;
		titleView.setText(title);
		titleView.setTextColor(titleTextColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
		titleView.setGravity(gravity);
		contentView.setText(content);
		contentView.setGravity(gravity);
		for (int i = 0; i < 3; i++) {
			// one button: the left; two: left and right; three: all
			boolean shown = i == 0 || (i == 1 && btnNum >= 2) || (i == 2 && btnNum == 3);
			buttons[i].setVisibility(shown ? View.VISIBLE : View.GONE);
			buttons[i].setText(btnTexts[i]);
			buttons[i].setTextColor(btnTextColors[i]);
		}
	}

	private int dp(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
