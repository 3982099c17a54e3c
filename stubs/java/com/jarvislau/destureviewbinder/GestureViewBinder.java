/* Stand-in for GestureViewBinder: lets the user pinch-zoom a target view (not below its own size)
 * and drag it around once zoomed, by touches on the target or on the group that holds it. Touches
 * that neither zoom nor drag stay with the target (its clicks still work). */
package com.jarvislau.destureviewbinder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class GestureViewBinder {
	private final View targetView;
	private final ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;

	private GestureViewBinder(Context context, ViewGroup viewGroup, View targetView) {
		this.targetView = targetView;
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, GestureViewBinder.this.targetView.getScaleX() * detector.getScaleFactor());
				GestureViewBinder.this.targetView.setScaleX(scale);
				GestureViewBinder.this.targetView.setScaleY(scale);
				if (scale == 1f) {
					GestureViewBinder.this.targetView.setTranslationX(0);
					GestureViewBinder.this.targetView.setTranslationY(0);
				}
				return true;
			}
		});
		View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = onTouchEvent(event);
				// The group has no touch use of its own; the target keeps the touches it isn't zoomed by.
				return v != GestureViewBinder.this.targetView || handled;
			}
		};
		viewGroup.setOnTouchListener(listener);
		targetView.setOnTouchListener(listener);
	}

	public static GestureViewBinder bind(Context context, ViewGroup viewGroup, View targetView) {
		return new GestureViewBinder(context, viewGroup, targetView);
	}

	private boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		boolean handled = scaleDetector.isInProgress();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && targetView.getScaleX() > 1f) {
					targetView.setTranslationX(targetView.getTranslationX() + event.getRawX() - lastX);
					targetView.setTranslationY(targetView.getTranslationY() + event.getRawY() - lastY);
					handled = true;
				}
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			default:
				break;
		}
		return handled;
	}
}
