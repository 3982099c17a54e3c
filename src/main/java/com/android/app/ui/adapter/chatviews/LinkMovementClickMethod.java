package com.android.app.ui.adapter.chatviews;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 文字消息中的链接点按即打开；长按抬起时不再触发链接，留给长按菜单
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
			return true;
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
