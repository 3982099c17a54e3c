package com.android.recommend.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

/**
 * Options of one image load, built from ImageLoader.with(context); into(view) starts the load.
 * Sources and options no caller sets keep their defaults (null, false, 0).
 */
public class ImageLoaderOptions {

    private final Context context;
    private String url;
    private Integer resId;
    private Uri uri;
    private File file;
    private Bitmap bitmap;
    private byte[] stream;
    private boolean skipMemoryCache;
    private Drawable placeholderDrawable;
    private Drawable errorDrawable;
    private boolean centerCrop;
    private boolean centerInside;
    private int targetWidth;
    private int targetHeight;
    private boolean dontAnimate;

    ImageLoaderOptions(Context context) {
        this.context = context;
    }

    public ImageLoaderOptions load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoaderOptions centerCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        return this;
    }

    public ImageLoaderOptions skipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
        return this;
    }

    public ImageLoaderOptions placeholder(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
        return this;
    }

    public void into(ImageView imageView) {
        ImageLoader.getInstance().loadImage(context, imageView, this);
    }

    public String getUrl() {
        return url;
    }

    public Integer getResId() {
        return resId;
    }

    public Uri getUri() {
        return uri;
    }

    public File getFile() {
        return file;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getStream() {
        return stream;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isCenterInside() {
        return centerInside;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }
}
