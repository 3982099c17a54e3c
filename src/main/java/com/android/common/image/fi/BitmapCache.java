/*
 * Keeps decoded bitmaps in memory in two tiers: a per-instance, access-ordered map of up to 50
 * strong references, and a soft-reference map shared by every instance through a static field.
 * Puts go to the strong tier, its own eviction demotes the least recently used entry to the soft
 * tier, and lookups try strong first, then soft. The strong map is guarded by synchronizing on
 * itself, while the soft map relies on ConcurrentHashMap.
 */
package com.android.common.image.fi;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存
 */
@Deprecated
public class BitmapCache {
    /**
     * Static, so bitmaps demoted by every instance share one pool, and the garbage collector may
     * clear any soft entry under memory pressure.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
            25);

    public static final int HARD_CACHE_CAPACITY = 50;

    // 超出容量的最旧条目移入软引用缓存
    private final HashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(
            HARD_CACHE_CAPACITY / 2, 0.75f, true) {
        private static final long serialVersionUID = 8125833324694845735L;

        // Runs after each put; with access order (the true flag) the eldest entry is the least
        // recently used one, so the 51st distinct key makes size 51 > 50 and that bitmap moves to
        // the soft map and is dropped here.
        @Override
        protected boolean removeEldestEntry(
                Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(
                        eldest.getValue()));
                return true;
            } else {
                return false;
            }

        }
    };

    public void release() {
        synchronized (mHardBitmapCache) {
            for (Map.Entry<String, Bitmap> entry : mHardBitmapCache.entrySet()) {
                entry.getValue().recycle();
            }
        }
        Set<String> sets = mSoftBitmapCache.keySet();
        for (String key : sets) {
            SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(key);
            if (bitmapReference.get() != null) {
                bitmapReference.get().recycle();
            }
        }
    }

    /**
     * 从缓存中，读一个bitmap
     *
     * @param url
     * @return
     */
    public Bitmap getBitmapFromCache(String url) {
        // First try the LruCache
        synchronized (mHardBitmapCache) {
            final Bitmap bitmap = mHardBitmapCache.get(url);
            if (bitmap != null) {
                // Bitmap found in memory cache
                // lru:每次访问后，置与队列前端
                mHardBitmapCache.remove(url);
                mHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }

        SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            // A soft hit is returned without being moved back into the strong tier.
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                mSoftBitmapCache.remove(url);
            }
        }

        return null;
    }

    /**
     * 保存
     *
     * @param url
     * @param bitmap
     */
    public void putBitmapToCache(String url, Bitmap bitmap) {
        synchronized (mHardBitmapCache) {
            // Clearing any soft copy leaves the url only in the strong tier until it is evicted
            // again.
            mSoftBitmapCache.remove(url);
            mHardBitmapCache.remove(url);
            mHardBitmapCache.put(url, bitmap);
        }
    }

}
