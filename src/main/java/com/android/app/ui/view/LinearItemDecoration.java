package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider line below every row of a vertical RecyclerView but the last; colour, height and side
 * margins are set fluently.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

	private final Context mContext;
	private final Paint mPaint = new Paint();
	private int mHeight = 1;
	private int mMarginLeft;
	private int mMarginRight;

	public LinearItemDecoration(Context context) {
		mContext = context;
	}

	public LinearItemDecoration color(int color) {
		mPaint.setColor(color);
		return this;
	}

	/** Height in pixels. */
	public LinearItemDecoration height(int height) {
		mHeight = height;
		return this;
	}

	/** Height in dp. */
	public LinearItemDecoration height(float heightDp) {
		mHeight = Math.max(1, dp2px(heightDp));
		return this;
	}

	/** Left and right margins in dp. */
	public LinearItemDecoration margin(int left, int right) {
		mMarginLeft = dp2px(left);
		mMarginRight = dp2px(right);
		return this;
	}

	private int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		boolean last = position == state.getItemCount() - 1;
		outRect.set(0, 0, 0, last ? 0 : mHeight);
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft() + mMarginLeft;
		int right = parent.getWidth() - parent.getPaddingRight() - mMarginRight;
		int lastPosition = state.getItemCount() - 1;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (parent.getChildAdapterPosition(child) == lastPosition) {
				continue;
			}
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			canvas.drawRect(left, top, right, top + mHeight, mPaint);
		}
	}
}
