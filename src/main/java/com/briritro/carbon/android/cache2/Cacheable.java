/*
 * An item whose size LruCache.add checks before calling store, which may throw IOException.
 */
package com.briritro.carbon.android.cache2;

import java.io.IOException;

public interface Cacheable
{
	public long getSize();
	public void store() throws IOException;
}
