package com.android.recommend.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image library behind ImageLoader.
 */
public interface ImageLoaderStrategy {

    void loadImage(Context context, ImageView imageView, ImageLoaderOptions options);

    void clear(ImageView imageView);

    void clearMemoryCache();

    void clearDiskCache();
}
