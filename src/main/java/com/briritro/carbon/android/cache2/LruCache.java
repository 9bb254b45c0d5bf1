/*
 * Keeps values in a hash map with a size budget, a set of pinned keys that sweeping skips, and an
 * optional listener told after each put, removal or clear. add checks a Cacheable against the
 * budget, sweeping every unpinned entry once if room is short, then calls its store method. add
 * itself doesn't change the map, which changes only through putEntry, removeEntry, sweep and
 * clear. Sizes come from sizeOf, which counts each entry as 1 unless a subclass overrides it.
 */
package com.briritro.carbon.android.cache2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.briritro.common.format.SizeFormatter;

public class LruCache<K, V>
{
	private Map<K, V> map = new HashMap<K, V>();
	private Set<K> pinnedKeys = new HashSet<K>();
	private long maxSize;
	private String name;
	private CacheListener listener;

	public LruCache(String name, long maxSizeInBytes)
	{
		this.name = name;
		this.maxSize = maxSizeInBytes;
	}

	/**
	 * Example with default sizes: maxSize 10 and 8 entries leave 2 free, so a size of 5 triggers a
	 * sweep, and add fails only if pinned entries still keep free space below 5.
	 */
	public PutResult add(Cacheable cacheable)
	{
		long size = cacheable.getSize();

		if (size > getMaxSize())
			return PutResult.TooBigForCache;

		// Evict unpinned entries once before giving up
		if (size > getFreeSpace())
		{
			sweep();

			if (size > getFreeSpace())
			{
				return PutResult.TooBigForSpaceInCacheOnSecondAttempt;
			}
		}

		try
		{
			// Both Exception and OutOfMemoryError from store become result values, so add doesn't
			// throw for them.
			cacheable.store();
		}
		catch (Exception ex)
		{
			return PutResult.Exception;
		}
		catch (OutOfMemoryError err)
		{
			return PutResult.OutOfMemoryError;
		}

		return PutResult.OK;
	}

	public String dump()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("Cache name: " + name);

		Set<K> keys = map.keySet();
		sb.append("\nKeys (" + keys.size() + "): ");
		long totSize = 0;

		for (K key : keys)
		{
			V value = map.get(key);

			long size = sizeOf(key, value);
			sb.append("\n  " + key.toString() + " : " + SizeFormatter.format(size));
			totSize += size;
		}

		sb.append("\nTotal size: " + SizeFormatter.format(totSize));
		sb.append("\nMax size: " + SizeFormatter.format(maxSize));
		sb.append("\nFree space: " + SizeFormatter.format(maxSize - totSize));

		return sb.toString();
	}

	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	public void pin(K key)
	{
		pinnedKeys.add(key);
	}

	public long getMaxSize()
	{
		return maxSize;
	}

	public V get(K k)
	{
		return map.get(k);
	}

	protected long sizeOf(K k, V v)
	{
		return 1;
	}

	protected void removeEntry(K k, V v)
	{
		map.remove(k);
		if (listener != null)
			listener.onChanged();
	}

	public Set<K> keys()
	{
		return map.keySet();
	}

	public void putEntry(K k, V v)
	{
		map.put(k, v);
		if (listener != null)
			listener.onChanged();
	}

	public void unpinAll()
	{
		pinnedKeys.clear();
	}

	public void logKeys()
	{
		AppLog.logWarning(LogCategory.MyLruCache, "Key set (" + map.keySet().size() + "):");

		for (K k : keys())
			AppLog.logWarning(LogCategory.MyLruCache, "  " + k.toString());
	}

	/**
	 * Removes every unpinned key regardless of age, through removeEntry so the listener fires once
	 * per removal. It iterates a copy because removing from the live key set during iteration
	 * would throw ConcurrentModificationException. Returns whether anything was removed.
	 */
	public boolean sweep()
	{
		AppLog.logWarning(LogCategory.MyLruCache, "Size before sweep: " + SizeFormatter.format(computeSize()));
		AppLog.logWarning(LogCategory.MyLruCache, "Key set before sweep...");
		logKeys();
		AppLog.logWarning(LogCategory.MyLruCache, "Sweeping...");

		boolean result = false;
		Set<K> old = new HashSet<K>(map.keySet());

		for (K k : old)
		{
			if (!pinnedKeys.contains(k))
			{
				removeEntry(k, map.get(k));
				result = true;
			}
		}

		AppLog.logWarning(LogCategory.MyLruCache, "Size after sweep: " + SizeFormatter.format(computeSize()));
		AppLog.logWarning(LogCategory.MyLruCache, "Key set after sweep...");
		logKeys();

		return result;
	}

	public long computeSize()
	{
		int result = 0;

		for (K k : map.keySet())
		{
			V v = map.get(k);
			result += sizeOf(k, v);
		}

		return result;
	}

	public long getFreeSpace()
	{
		return maxSize - getCurrentSize();
	}

	public long getCurrentSize()
	{
		int result = 0;

		for (K k : map.keySet())
		{
			V v = map.get(k);
			result += sizeOf(k, v);
		}

		return result;
	}

	public void clear()
	{
		map.clear();
		if (listener != null)
			listener.onChanged();
	}
}
