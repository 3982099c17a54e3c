/*
 * Implements ImageEngine by loading a URL into an ImageView through the shared ImageLoader,
 * passing false to centerCrop.
 */
package com.android.recommend.imageloader;

import android.widget.ImageView;

public class GlideImageEngine implements ImageEngine {

    @Override
    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().with(imageView.getContext())
                .load(url).centerCrop(false).into(imageView);
    }
}
