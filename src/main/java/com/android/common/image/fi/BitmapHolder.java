/*
 * Pairs a key with a bitmap; the private constructor forces creation through the static factory.
 */
package com.android.common.image.fi;

import android.graphics.Bitmap;

public class BitmapHolder {
    public String key;
    public Bitmap bitmap;

    public static BitmapHolder getBitmapHolder(String key, Bitmap bitmap) {
        BitmapHolder bitmapHolder = new BitmapHolder();
        bitmapHolder.key = key;
        bitmapHolder.bitmap = bitmap;
        return bitmapHolder;
    }

    private BitmapHolder() {

    }
}
