package com.android.util.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按大小限制的 LRU 内存缓存，上限为可用内存的 percent
 */
public abstract class MemoryCache<K, V> {

	private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(16, 0.75f, true);
	private final long mMaxSize;
	private long mSize;

	public MemoryCache(float percent) {
		mMaxSize = (long) (Runtime.getRuntime().maxMemory() * percent);
	}

	protected abstract int getSize(V value);

	public synchronized V getFromCache(K key) {
		return mMap.get(key);
	}

	public synchronized void putToCache(K key, V value) {
		V old = mMap.put(key, value);
		if (old != null) {
			mSize -= getSize(old);
		}
		mSize += getSize(value);
		// 超出上限时从最久未用的一端移除
		Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
		while (mSize > mMaxSize && it.hasNext()) {
			Map.Entry<K, V> eldest = it.next();
			mSize -= getSize(eldest.getValue());
			it.remove();
		}
	}

	public synchronized void clearCache() {
		mMap.clear();
		mSize = 0;
	}

	public void release() {
		clearCache();
	}
}
