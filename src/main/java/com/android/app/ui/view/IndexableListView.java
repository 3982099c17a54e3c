package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with a letter index bar (IndexScroller) over its right edge; setFastScrollEnabled turns
 * the bar on and off in place of the platform fast scroller.
 */
public class IndexableListView extends ListView {

	private IndexScroller mScroller;

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mScroller = enabled ? new IndexScroller(this) : null;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mScroller != null) {
			mScroller.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mScroller != null && ev.getAction() == MotionEvent.ACTION_DOWN && mScroller.contains(ev.getX())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mScroller != null && mScroller.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
