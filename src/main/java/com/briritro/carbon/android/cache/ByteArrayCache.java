/*
 * Wraps an LRU cache of byte entries keyed by page position, and forwards each method to a
 * ByteArrayLruCache that sizes entries by array length. Unlike BitmapCache it is concrete. It also
 * exposes the key set, and it accepts Cacheable items through add, returning the cache's PutResult
 * to the caller.
 */
package com.briritro.carbon.android.cache;

import com.briritro.carbon.android.cache2.Cacheable;
import com.briritro.carbon.android.cache2.CacheException;
import com.briritro.carbon.android.cache2.CacheListener;
import com.briritro.carbon.android.cache2.LruCache;
import com.briritro.carbon.android.cache2.PutResult;
import com.briritro.carbon.model.PagePosition;

import java.util.Set;

public class ByteArrayCache {
	private LruCache<PagePosition, CachedBytes> cache;
	
	/**
	 * The int limit widens to long for the underlying cache; because sizeOf counts data length,
	 * the limit is in bytes, for example 8388608 for 8 MiB.
	 */
	public ByteArrayCache(int maxSize) {
		cache = new ByteArrayLruCache(this, "byteArrayCache", maxSize);
	}

	public CachedBytes getBytes(PagePosition pagePosition) {
		return cache.get(pagePosition);
	}
	
	public PutResult add(Cacheable item) {
		return cache.add(item);		
	}
	
	
	public Set<PagePosition> getKeys() {
		return cache.keys();
	}

	public void putBytes(PagePosition pagePosition, CachedBytes bytes) throws CacheException {
		cache.putEntry(pagePosition, bytes);
	}

	public void setListener(CacheListener cacheWatcher) {
		cache.setListener(cacheWatcher);
	}

	public void clear() {
		cache.clear();
	}

	public void pin(PagePosition pagePosition) {
		cache.pin(pagePosition);
	}

	public void unpinAll() {
		cache.unpinAll();
	}

	public String dump() {
		return cache.dump();
	}
}
