package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a tap flips it and tells the OnChangedListener; setCheck only sets the state.
 */
public class SlidButton extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mChecked;
	private OnChangedListener mOnChangedListener;

	public interface OnChangedListener {
		void OnChanged(View view, boolean checkState);
	}

	public SlidButton(Context context) {
		this(context, null);
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mOnChangedListener = listener;
	}

	public void setCheck(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		mChecked = !mChecked;
		invalidate();
		if (mOnChangedListener != null) {
			mOnChangedListener.OnChanged(this, mChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float radius = height / 2f;
		mRect.set(0, 0, getWidth(), height);
		mPaint.setColor(mChecked ? Color.parseColor("#4CD964") : Color.parseColor("#E5E5E5"));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		float thumbX = mChecked ? getWidth() - radius : radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(thumbX, radius, radius - 2, mPaint);
	}
}
