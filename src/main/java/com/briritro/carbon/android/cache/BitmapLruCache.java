/*
 * Adapts the generic LRU cache to bitmaps: an entry's size is its bitmap's byte size, and removing
 * an entry can recycle that bitmap first.
 */
package com.briritro.carbon.android.cache;

import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.cache2.LruCache;
import com.briritro.carbon.android.cache2.ViewAnimations;
import com.briritro.carbon.model.PagePosition;

class BitmapLruCache extends LruCache<PagePosition, CachedBitmap> {
	final BitmapCache owner;
	
	BitmapLruCache(BitmapCache owner, String name, long maxSize) {
		super(name, maxSize);
		this.owner = owner;
	}

	@Override
	protected long sizeOf(PagePosition key, CachedBitmap value) {
		// An entry whose bitmap is null counts as 1 rather than 0 toward the cache's total size.
		return (value.bitmap!=null) ? ViewAnimations.getBitmapByteSize(value.bitmap) : 1;
	}

	@Override
	protected void removeEntry(PagePosition key, CachedBitmap value) {
		AppLog.logWarning(LogCategory.Decoder, "  Removing #" + key);
		if (value.bitmap!=null) {
			// The owner decides about recycling; the base class's removeEntry runs whether or not
			// the bitmap was recycled.
			if (owner.canRecycle(value.bitmap)) {
				AppLog.logWarning(LogCategory.Decoder, "Recycling bitmap " + value.bitmap + " - #" + key);
				value.bitmap.recycle();
			}
		}
		super.removeEntry(key, value);
	}
}
