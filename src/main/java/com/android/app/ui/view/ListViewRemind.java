package com.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Reminder list; its rows are RemindSlideViews, slid open by the touch handling of ListViewCompat.
 */
public class ListViewRemind extends ListViewCompat {

	public ListViewRemind(Context context) {
		super(context);
	}

	public ListViewRemind(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
