/*
 * Callback that LruCache fires after any put, removal or clear of its entries.
 */
package com.briritro.carbon.android.cache2;

public interface CacheListener
{
	public void onChanged();
}
