package com.fenronix.khbuilib.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog whose content the subclass builds (onCreateView) and refreshes before each showing
 * (setUiBeforeShow); its width and height can be given as parts of the screen.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
	protected Context context;
	/** part of the screen width; 0 keeps the content's width */
	private float widthScale;
	/** part of the screen height; 0 keeps the content's height */
	private float heightScale;

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	public BaseDialog(Context context) {
		this(context, 0);
	}

	public abstract View onCreateView();

	public abstract void setUiBeforeShow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	@Override
	protected void onStart() {
		super.onStart();
		setUiBeforeShow();
		Window window = getWindow();
		if (window != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = widthScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.widthPixels * widthScale);
			int height = heightScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.heightPixels * heightScale);
			window.setLayout(width, height);
		}
	}

	@SuppressWarnings("unchecked")
	public T widthScale(float widthScale) {
		this.widthScale = widthScale;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T heightScale(float heightScale) {
		this.heightScale = heightScale;
		return (T) this;
	}
}
