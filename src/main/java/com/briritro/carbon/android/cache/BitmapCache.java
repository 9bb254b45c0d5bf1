/*
 * Wraps a bitmap LRU cache keyed by page position, and each public method forwards to the one
 * BitmapLruCache built in the constructor. Subclasses supply canRecycle. The inner cache holds
 * this object as its owner and asks it before recycling the bitmap of an entry it removes.
 * Pinning, sweeping, clearing, the listener and dump all act on that same single cache instance.
 */
package com.briritro.carbon.android.cache;

import android.graphics.Bitmap;

import com.briritro.carbon.android.cache2.CacheException;
import com.briritro.carbon.android.cache2.CacheListener;
import com.briritro.carbon.android.cache2.LruCache;
import com.briritro.carbon.model.PagePosition;

public abstract class BitmapCache {
	private LruCache<PagePosition, CachedBitmap> cache;

	/**
	 * Decides whether a bitmap may be recycled when its entry is removed; BitmapLruCache asks this
	 * only for entries whose bitmap is non-null.
	 */
	public abstract boolean canRecycle(Bitmap bitmap);
	
	public BitmapCache(long maxSize) {
		cache = new BitmapLruCache(this, "bitmapCache", maxSize);
	}
	
	public long getMaxSize() {
		return cache.getMaxSize();
	}

	public CachedBitmap getBitmap(PagePosition pagePosition) {
		return cache.get(pagePosition);
	}
	
	/**
	 * Any CacheException from the underlying cache's putEntry reaches the caller unchanged.
	 */
	public void putBitmap(PagePosition pagePosition, CachedBitmap bitmap) throws CacheException {
		cache.putEntry(pagePosition, bitmap);
	}

	public long getFreeSpace() {
		return cache.getFreeSpace();
	}

	public void pin(PagePosition pagePosition) {
		cache.pin(pagePosition);
	}

	public void unpinAll() {
		cache.unpinAll();
	}

	public boolean sweep() {
		return cache.sweep();
	}

	public void clear() {
		cache.clear();
	}

	public String dump() {
		return cache.dump();
	}

	public void setListener(CacheListener cacheWatcher) {
		cache.setListener(cacheWatcher);
	}
	
}
