package com.android.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to a rounded rectangle: the image is drawn into a layer, and
 * everything outside the outline is cleared from it.
 */
public class RoundRectImageView extends ImageView {

	private static final float CORNER_RADIUS_DP = 6f;

	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutline = new Path();
	private final RectF mBounds = new RectF();

	public RoundRectImageView(Context context) {
		this(context, null);
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	/** Adds the shape the picture keeps, for a view of the given size. */
	protected void addOutline(Path path, RectF bounds) {
		float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
		path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (getDrawable() == null || width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		int layer = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		mBounds.set(0, 0, width, height);
		mOutline.reset();
		addOutline(mOutline, mBounds);
		// Inverse fill: the paint covers everything outside the outline and erases it.
		mOutline.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mOutline, mMaskPaint);
		canvas.restoreToCount(layer);
	}
}
