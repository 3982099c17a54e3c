/*
 * Holds a view through a weak reference, together with the decoder that will produce its image and
 * a type flag choosing content or background. Attaching a decoder copies the view's current width
 * and height into it as the decode size.
 */
package com.android.common.image.fi.viewholder;

import android.view.View;

import com.android.common.image.fi.decode.BaseBitmapDecoder;

import java.lang.ref.WeakReference;

public abstract class BaseViewHolder implements IViewInterface {
    protected int type = 0;
    protected BaseBitmapDecoder iBitmapDecoder;
    /**
     * Weak so the holder does not keep the view alive; getView returns null once the view is
     * collected.
     */
    private WeakReference<View> viewReference;

    public BaseViewHolder(View view) {
        viewReference = new WeakReference<View>(view);
    }

    /**
     * 用于区分图片设置为view的图片内容还是背景
     *
     * @param type 0表示设置为图片内容，其他值表示设置为背景
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View getView() {
        return viewReference.get();
    }

    @Override
    public void setBitmapDecoder(BaseBitmapDecoder iBitmapDecoder) {
        this.iBitmapDecoder = iBitmapDecoder;

        View view = getView();
        if (view != null) {
            this.iBitmapDecoder.setSize(view.getWidth(), view.getHeight());
        }
    }

    @Override
    public BaseBitmapDecoder getBitmapDecoder() {
        return iBitmapDecoder;
    }
}
