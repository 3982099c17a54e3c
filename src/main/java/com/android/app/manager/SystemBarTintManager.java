package com.android.app.manager;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色：窗口设为半透明状态栏后，在 DecorView 顶部垫一块与状态栏等高的色块。
 * The tint view is tagged and reused, so repeated calls on one activity do not stack views.
 */
public class SystemBarTintManager {

	private static final String TINT_TAG = "SystemBarTintManager.statusBarTint";

	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		View tintView = decorView.findViewWithTag(TINT_TAG);
		if (tintView == null) {
			tintView = new View(activity);
			tintView.setTag(TINT_TAG);
			int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, height);
			params.gravity = Gravity.TOP;
			tintView.setLayoutParams(params);
			tintView.setVisibility(View.GONE);
			tintView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					// 与窗口实际的状态栏等高：没有状态栏的窗口不占位，不盖住标题栏
					if (Build.VERSION.SDK_INT >= 23 && v.getRootWindowInsets() != null) {
						v.getLayoutParams().height = v.getRootWindowInsets().getStableInsetTop();
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
				}
			});
			decorView.addView(tintView);
		}
		mStatusBarTintView = tintView;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}
}
