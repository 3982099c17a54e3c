package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar: a rounded track filled up to currentValue / maxValue.
 */
public class HorProgressView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mMaxValue = 100;
	private int mCurrentValue;

	public HorProgressView(Context context) {
		this(context, null);
	}

	public HorProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		invalidate();
	}

	public void setCurrentValue(int currentValue) {
		mCurrentValue = Math.max(0, Math.min(currentValue, mMaxValue));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		mPaint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		if (mMaxValue > 0 && mCurrentValue > 0) {
			mRect.right = getWidth() * (float) mCurrentValue / mMaxValue;
			mPaint.setColor(Color.parseColor("#3E8EF7"));
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
		}
	}
}
