package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Font-size slider: a line with five stops and a round thumb. A touch moves the thumb to the
 * nearest stop; on release the stop (0-based) goes to the OnPointResultListener.
 */
public class SetTextSizeView extends View {

	private static final int POINT_COUNT = 5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mPosition;
	private OnPointResultListener mOnPointResultListener;

	public interface OnPointResultListener {
		void onPointResult(int position);
	}

	public SetTextSizeView(Context context) {
		this(context, null);
	}

	public SetTextSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInitPosition(int position) {
		mPosition = Math.max(0, Math.min(POINT_COUNT - 1, position));
		invalidate();
	}

	public void setOnPointResultListener(OnPointResultListener listener) {
		mOnPointResultListener = listener;
	}

	private float radius() {
		return 10 * getResources().getDisplayMetrics().density;
	}

	private float pointX(int position) {
		float r = radius();
		return r + (getWidth() - 2 * r) * position / (POINT_COUNT - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float step = (getWidth() - 2 * radius()) / (POINT_COUNT - 1);
			int position = step > 0 ? Math.round((event.getX() - radius()) / step) : mPosition;
			setInitPosition(position);
			return true;
		case MotionEvent.ACTION_UP:
			if (mOnPointResultListener != null) {
				mOnPointResultListener.onPointResult(mPosition);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (3 * radius()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float r = radius();
		mPaint.setColor(Color.parseColor("#999999"));
		mPaint.setStrokeWidth(r / 5);
		canvas.drawLine(pointX(0), centerY, pointX(POINT_COUNT - 1), centerY, mPaint);
		for (int i = 0; i < POINT_COUNT; i++) {
			canvas.drawLine(pointX(i), centerY - r / 2, pointX(i), centerY + r / 2, mPaint);
		}
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(pointX(mPosition), centerY, r, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#CCCCCC"));
		canvas.drawCircle(pointX(mPosition), centerY, r, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
	}
}
