package com.android.app.ui.view.pxlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.app.ui.view.IndexScroller;
import com.android.app.ui.view.PullRefreshListView;

/**
 * Pull-to-refresh list (PullRefreshListView) with a letter index bar (IndexScroller): pulling down
 * calls IXListViewListener.onRefresh until stopRefresh; loading more at the end calls onLoadMore
 * only while setPullLoadEnable(true).
 */
public class IndexableXListView extends PullRefreshListView {

	private IndexScroller mScroller;
	private boolean mPullLoadEnable = true;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public IndexableXListView(Context context) {
		super(context);
	}

	public IndexableXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	public void setXListViewListener(final IXListViewListener listener) {
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				if (mPullLoadEnable) {
					listener.onLoadMore();
				} else {
					// No loading at the end: the footer is folded away again and stays idle.
					hideFooterView();
					onLoadMoreComplete(true);
				}
			}
		});
	}

	public void stopRefresh() {
		onRefreshComplete();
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
