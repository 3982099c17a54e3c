package com.android.framework.ui.view.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个可滚动视图的下拉/上拉刷新容器：内容在顶部时下拉、在底部时上拉，拉过阈值松手即回调
 * OnRefreshListener2，调用方处理完后以 onRefreshComplete 收起提示
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private OnRefreshListener2<T> mListener;
	private float mInitialY;
	private int mDirection; // 1 下拉，-1 上拉，0 未拖动
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = indicator(context);
		mFooter = indicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView indicator(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setVisibility(GONE);
		return view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void setLoadingDrawable(Drawable drawable) {
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		mHeader.setCompoundDrawables(drawable, null, null, null);
		mFooter.setCompoundDrawables(drawable, null, null, null);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mDirection = 0;
		showIndicator(mHeader, 0);
		showIndicator(mFooter, 0);
	}

	private void showIndicator(TextView indicator, int pull) {
		indicator.setText(mRefreshing ? "正在加载..." : pull >= mThreshold ? "松开即可刷新" : "拉动刷新");
		indicator.setPadding(0, pull / 2, 0, pull / 2);
		indicator.setVisibility(pull > 0 || mRefreshing ? VISIBLE : GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialY = ev.getY();
			mDirection = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mDirection == 0) {
			float dy = ev.getY() - mInitialY;
			if (dy > mTouchSlop && isReadyForPullDown()) {
				mDirection = 1;
			} else if (dy < -mTouchSlop && isReadyForPullUp()) {
				mDirection = -1;
			}
		}
		return mDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDirection == 0 || mRefreshing) {
			return false;
		}
		int pull = (int) (Math.max(0, (ev.getY() - mInitialY) * mDirection) / FRICTION);
		TextView indicator = mDirection > 0 ? mHeader : mFooter;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			showIndicator(indicator, pull);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pull >= mThreshold && mListener != null) {
				mRefreshing = true;
				showIndicator(indicator, mThreshold);
				if (mDirection > 0) {
					mListener.onPullDownToRefresh(this);
				} else {
					mListener.onPullUpToRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
