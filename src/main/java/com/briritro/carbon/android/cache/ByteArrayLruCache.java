/*
 * Sizes each byte entry by its data length, so the cache limit counts bytes, and an entry with
 * null data counts as 1; removal keeps the base behaviour.
 */
package com.briritro.carbon.android.cache;

import com.briritro.carbon.android.cache2.LruCache;
import com.briritro.carbon.model.PagePosition;

class ByteArrayLruCache extends LruCache<PagePosition, CachedBytes> {
	final ByteArrayCache owner;
	
	ByteArrayLruCache(ByteArrayCache owner, String name, long maxSize) {
		super(name, maxSize);
		this.owner = owner;
	}

	@Override
	protected long sizeOf(PagePosition key, CachedBytes value) {
		return (value.data!=null) ? value.data.length : 1;
	}
}
