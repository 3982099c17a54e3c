package com.android.recommend.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Entry point of image loading: with(context) starts the options of one load, whose into(view)
 * hands them to the strategy set by RecommendSDK.init.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;
    private ImageLoaderStrategy imageLoaderStrategy;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void setImageLoaderStrategy(ImageLoaderStrategy imageLoaderStrategy) {
        this.imageLoaderStrategy = imageLoaderStrategy;
    }

    public ImageLoaderOptions with(Context context) {
        return new ImageLoaderOptions(context);
    }

    void loadImage(Context context, ImageView imageView, ImageLoaderOptions options) {
        imageLoaderStrategy.loadImage(context, imageView, options);
    }
}
