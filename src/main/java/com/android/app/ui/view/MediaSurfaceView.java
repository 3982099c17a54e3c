/*
 * A SurfaceView whose measured size is whatever setSurfaceSize last set, 1280 by 720 by default,
 * rather than anything the parent's measure specs ask for.
 */
package com.android.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * This silences the lint check on calling onMeasure directly, as setSurfaceSize does.
 */
@SuppressLint("WrongCall")
public class MediaSurfaceView extends SurfaceView {

	private int width = 1280;
	private int height = 720;

	public MediaSurfaceView(Context context) {
		super(context);
	}

	public MediaSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming specs are ignored, so the parent's constraints never change the size.
		setMeasuredDimension(width, height);
	}

	public void setSurfaceSize(int width, int height) {
		this.width = width;
		this.height = height;
		onMeasure( width, height);
	}
}
