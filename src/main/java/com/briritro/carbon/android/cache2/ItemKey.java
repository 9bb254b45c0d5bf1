/*
 * Wraps an item so that map and set keys compare by item id alone; flagged plays no part in
 * equality or hashing.
 */
package com.briritro.carbon.android.cache2;

import com.briritro.carbon.model.ItemEntry;

public class ItemKey
{
	public ItemEntry item;
	public boolean flagged;
	
	public ItemKey(ItemEntry item)
	{
		this.item = item;
	}
	
	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof ItemKey))
			return false;
		
		ItemKey other = (ItemKey) object;
		return item.id.equals(other.item.id);
	}

	@Override
	public int hashCode()
	{
		return item.id.hashCode();
	}
}
