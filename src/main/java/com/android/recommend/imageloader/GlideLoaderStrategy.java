/*
 * Turns an ImageLoaderOptions into one Glide request. It picks a single image source, then applies
 * caching, placeholder, error image, scaling, size and animation options, and finally loads into
 * the given ImageView.
 */
package com.android.recommend.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideLoaderStrategy implements ImageLoaderStrategy {

    @Override
    public void loadImage(Context context, ImageView imageView, ImageLoaderOptions options) {
        RequestBuilder<Drawable> requestBuilder;

        // Only the first non-null source is used, in the order URL, resource id, URI, file,
        // bitmap. If all of those are null, the stream is loaded, even when it is null as well.
        if (options.getUrl() != null) {
            requestBuilder = Glide.with(context).load(options.getUrl());
        } else if (options.getResId() != null) {
            requestBuilder = Glide.with(context).load(options.getResId());
        } else if (options.getUri() != null) {
            requestBuilder = Glide.with(context).load(options.getUri());
        } else if (options.getFile() != null) {
            requestBuilder = Glide.with(context).load(options.getFile());
        } else if (options.getBitmap() != null) {
            requestBuilder = Glide.with(context).load(options.getBitmap());
        } else {
            requestBuilder = Glide.with(context).load(options.getStream());
        }
        // Disk caching always stores both the original and the transformed data. Only memory
        // caching follows the options.
        requestBuilder.skipMemoryCache(options.isSkipMemoryCache())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(options.getPlaceholderDrawable())
                .error(options.getErrorDrawable());

        if (options.isCenterCrop()) {
            requestBuilder.centerCrop();
        }
        if (options.isCenterInside()) {
            requestBuilder.fitCenter();
        }

        // The size override applies only when both width and height are positive. Otherwise Glide
        // sizes the image to the view.
        if (options.getTargetWidth() > 0 && options.getTargetHeight() > 0) {
            requestBuilder.override(options.getTargetWidth(), options.getTargetHeight());
        }

        if (options.isDontAnimate()) {
            requestBuilder.dontAnimate();
        }

        requestBuilder.into(imageView);
    }

    @Override
    public void clear(ImageView imageView) {

    }

    @Override
    public void clearMemoryCache() {

    }

    @Override
    public void clearDiskCache() {

    }
}
