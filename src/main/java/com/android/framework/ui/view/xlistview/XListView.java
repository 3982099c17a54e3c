package com.android.framework.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的 ListView：列表在顶部时下拉超过阈值松手触发 onRefresh，
 * 在底部时上拉超过阈值（或点击底部提示）触发 onLoadMore；调用方结束后以 stopRefresh/stopLoadMore 复位
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float FRICTION = 1.8f;

	private final TextView mHeader;
	private final TextView mFooter;
	private final int mThreshold;
	private IXListViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = indicator(context);
		mFooter = indicator(context);
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				startLoadMore();
			}
		});
		setHeaderHeight(0);
		setPullLoadEnable(true);
	}

	private static TextView indicator(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return view;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setText(enable ? "查看更多" : "");
		mFooter.setPadding(0, enable ? mThreshold / 3 : 0, 0, enable ? mThreshold / 3 : 0);
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		if (mPullLoadEnable) {
			mFooter.setText("查看更多");
		}
	}

	private void setHeaderHeight(int height) {
		mHeader.setText(mRefreshing ? "正在刷新..." : height >= mThreshold ? "松开刷新数据" : "下拉刷新");
		mHeader.setPadding(0, height / 2, 0, height / 2);
		mHeader.setVisibility(height > 0 || mRefreshing ? VISIBLE : GONE);
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float pull = (ev.getRawY() - mLastY) / FRICTION;
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && pull > 0) {
				setHeaderHeight((int) pull);
			}
			break;
		default:
			float distance = mLastY == -1 ? 0 : (ev.getRawY() - mLastY) / FRICTION;
			mLastY = -1;
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && distance >= mThreshold
					&& mListener != null) {
				mRefreshing = true;
				setHeaderHeight(mThreshold);
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			if (-distance >= mThreshold && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
