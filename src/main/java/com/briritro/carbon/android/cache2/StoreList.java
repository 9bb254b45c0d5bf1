/*
 * Insertion order of cache keys for FileSystemCache: add appends the newest, addFirst prepends,
 * and removeOldest takes index 0, with keys mirroring order as a set.
 */
package com.briritro.carbon.android.cache2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class StoreList
{
	List<String> order = new ArrayList<String>();
	Set<String> keys = new HashSet<String>();
	
	public void clearKeys()
	{
		keys.clear();
	}
	
	public void add(String key)
	{
		order.add(key);
		keys.add(key);
	}
	
	public String removeOldest()
	{
		// Throws IndexOutOfBoundsException on an empty list, so callers check isEmpty first.
		String key = order.remove(0);
		keys.remove(key);
		return key;
	}
	
	public void addFirst(String key)
	{
		order.add(0, key);
		keys.add(key);
	}
	
	public boolean isEmpty()
	{
		return order.isEmpty();
	}
}
