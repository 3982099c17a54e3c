/*
 * Applies a drawable or resource to a weakly held ImageView, as image content when type is 0 and
 * as background otherwise, setting a scale type first; each call does nothing once the view is
 * gone.
 */
package com.android.common.image.fi.viewholder;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewHolder extends BaseViewHolder {
    private ImageView.ScaleType scaleType;

    public ImageViewHolder(ImageView view) {
        super(view);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        ImageView view = (ImageView) getView();
        if (view != null) {
            // A null stored scale type leaves the view's current scale type unchanged.
            if (scaleType != null) {
                view.setScaleType(scaleType);
            }
            if (type == 0) {
                view.setImageDrawable(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        setImageResource(resId, scaleType);
    }

    @Override
    public void setImageResource(int resId, ImageView.ScaleType scaleType) {
        // 0 and -1 are treated as no resource, so nothing is applied.
        if (resId == -1 || resId == 0) {
            return;
        }

        ImageView view = (ImageView) getView();
        if (view != null) {
            view.setScaleType(scaleType);
            if (type == 0) {
                view.setImageResource(resId);
            } else {
                view.setBackgroundResource(resId);
            }
        }
    }
}
