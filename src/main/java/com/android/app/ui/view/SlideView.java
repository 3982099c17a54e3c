package com.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * List row that slides left to reveal the buttons at the right end of its content view. The
 * content is measured holderWidth wider than the row, so those buttons start off screen. Touches
 * come from the hosting ListViewCompat through onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {

	/** 关闭 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 打开 */
	public static final int SLIDE_STATUS_ON = 2;
	/** getIsSliding: the last gesture moved the row sideways, so it is no click */
	public static final int IS_SLIDING = 4;

	private static final int ANIMATION_DURATION = 200;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private View mContentView;
	private int mHolderWidth;
	private int mSlideState = SLIDE_STATUS_OFF;
	private int mIsSliding;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private OnSlideListener mOnSlideListener;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		removeAllViews();
		mContentView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Width in pixels of the buttons revealed when the row is open. */
	public void setHolderWidth(int holderWidth) {
		mHolderWidth = holderWidth;
		requestLayout();
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public int getSlideState() {
		return mSlideState;
	}

	public int getIsSliding() {
		return mIsSliding;
	}

	/** Closes the row. */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
		mSlideState = SLIDE_STATUS_OFF;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mContentView != null && mHolderWidth > 0) {
			mContentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() + mHolderWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mContentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Touch events of the list, passed on while this row is the one under the finger; returns
	 * true while the gesture slides this row, which the list then leaves alone.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		boolean dragging = mDragging;
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastX = x;
			mDownY = event.getY();
			mDragging = false;
			mIsSliding = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
				mDragging = true;
				mIsSliding = IS_SLIDING;
				mSlideState = SLIDE_STATUS_START_SCROLL;
				notifySlide(SLIDE_STATUS_START_SCROLL);
			}
			if (mDragging) {
				int newScrollX = getScrollX() + (int) (mLastX - x);
				scrollTo(Math.max(0, Math.min(mHolderWidth, newScrollX)), 0);
			}
			mLastX = x;
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				boolean open = getScrollX() > mHolderWidth / 2;
				smoothScrollTo(open ? mHolderWidth : 0);
				mSlideState = open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
				notifySlide(mSlideState);
			}
			mDragging = false;
			break;
		default:
			break;
		}
		return dragging;
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, ANIMATION_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
