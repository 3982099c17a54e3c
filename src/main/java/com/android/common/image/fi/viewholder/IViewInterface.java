package com.android.common.image.fi.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.android.common.image.fi.decode.BaseBitmapDecoder;

public interface IViewInterface {

	View getView();

	void setBitmapDecoder(BaseBitmapDecoder decoder);

	BaseBitmapDecoder getBitmapDecoder();

	void setImageDrawable(Drawable drawable);

	void setImageResource(int resId);

	void setImageResource(int resId, ImageView.ScaleType scaleType);
}
