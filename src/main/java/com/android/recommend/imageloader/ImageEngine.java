package com.android.recommend.imageloader;

import android.widget.ImageView;

/**
 * Shows the image at a URL in a view.
 */
public interface ImageEngine {

    void displayImage(String url, ImageView imageView);
}
