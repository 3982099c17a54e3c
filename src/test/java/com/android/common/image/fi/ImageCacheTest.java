package com.android.common.image.fi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void memoryCacheEvictsLeastRecentlyUsedBeyondItsShare() {
		Bitmap a = bitmap(), b = bitmap(), c = bitmap();
		int size = ImageMemoryCache.getBitmapSize(a);
		// room for two and a half bitmaps
		ImageMemoryCache cache = new ImageMemoryCache(2.5f * size / Runtime.getRuntime().maxMemory());
		cache.putBitmapToCache("a", a);
		cache.putBitmapToCache("b", b);
		cache.getBitmapFromCache("a");
		cache.putBitmapToCache("c", c);

		assertSame(a, cache.getBitmapFromCache("a"));
		assertNull(cache.getBitmapFromCache("b"));
		assertSame(c, cache.getBitmapFromCache("c"));
	}

	@Test
	public void bitmapCacheMovesEldestToSoftCacheInsteadOfDropping() {
		BitmapCache cache = new BitmapCache();
		Bitmap first = bitmap();
		cache.putBitmapToCache("img0", first);
		for (int i = 1; i <= BitmapCache.HARD_CACHE_CAPACITY; i++) {
			cache.putBitmapToCache("img" + i, bitmap());
		}
		assertSame(first, cache.getBitmapFromCache("img0"));
		assertNotNull(cache.getBitmapFromCache("img" + BitmapCache.HARD_CACHE_CAPACITY));
	}
}
