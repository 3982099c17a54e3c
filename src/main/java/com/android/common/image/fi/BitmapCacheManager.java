/*
 * Fronts an ImageMemoryCache built with a 0.4 fraction: lookups go to memory first, and on a miss
 * the supplied decoder runs synchronously on the caller's thread, with its result stored for later
 * calls.
 */
package com.android.common.image.fi;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.common.image.fi.decode.BaseBitmapDecoder;
import com.android.util.MyLog;
import com.android.util.Utils;

public class BitmapCacheManager {

    private static final int WIDHT = 0;//不指定宽度
    private static final int HEIGHT = 0;//不指定高度
    private ImageMemoryCache mImageMemoryCache;

    public BitmapCacheManager(Context context) {
        mImageMemoryCache = null;

        mImageMemoryCache = new ImageMemoryCache(0.4f);
    }

    public void release() {
        mImageMemoryCache.release();
    }

    public void clearCache() {
        mImageMemoryCache.clearCache();
    }


    /**
     * @param key(url,filepath)
     * @param decoder
     * @return
     */
    public Bitmap getBitmap(String key, BaseBitmapDecoder decoder) {
        // A non-empty decoder key overrides the given key, so the lookup here and the store in
        // decode use the same key.
        if (decoder != null) {
            String tmpKey = decoder.getKey();
            if (!Utils.isEmpty(tmpKey)) {
                key = tmpKey;
            }
        }

        Bitmap bitmap = mImageMemoryCache.getBitmapFromCache(key);
        if (bitmap == null) {
            bitmap = decode(key, decoder);
        }
        return bitmap;
    }

    private Bitmap decode(String key, BaseBitmapDecoder decoder) {
        Bitmap bitmap = null;
        if (decoder != null) {
            try {
                bitmap = decoder.decode();
                if (bitmap != null) {
                    mImageMemoryCache.putBitmapToCache(key, bitmap);
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding empties the memory cache and yields null
                // instead of propagating the error.
                e.printStackTrace();
                MyLog.e(e);
                clearCache();
            }
        }

        return bitmap;
    }

}
