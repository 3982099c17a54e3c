/*
 * Specializes the generic MemoryCache for bitmaps keyed by url, built with a fractional size
 * argument and measuring each entry in bytes.
 */
package com.android.common.image.fi;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.util.EnvironmentInfo;
import com.android.util.cache.MemoryCache;

class ImageMemoryCache extends MemoryCache<String, Bitmap> {

    protected ImageMemoryCache(float percent) {
        super(percent);
    }
   
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    static int getBitmapSize(Bitmap bitmap) {
        if (EnvironmentInfo.SdkUtil.hasHoneycombMR1()) {

        }
        // Row bytes times height: a 100-pixel-wide ARGB_8888 bitmap has 400-byte rows, so 50 rows
        // give 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    Bitmap getBitmapFromCache(String url) {
        return getFromCache(url);
    }

    void putBitmapToCache(String url, Bitmap bitmap) {
        putToCache(url, bitmap);
    }

    @Override
    protected int getSize(Bitmap value) {
        return getBitmapSize(value);
    }

}
