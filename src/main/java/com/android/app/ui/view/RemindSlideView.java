package com.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Reminder row of ListViewRemind: slides open to reveal the hide / revoke buttons of a_remind.
 */
public class RemindSlideView extends SlideView {

	public RemindSlideView(Context context) {
		super(context);
	}

	public RemindSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
