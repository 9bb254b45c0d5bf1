package com.briritro.carbon.android.cache2;

import com.briritro.carbon.model.ItemEntry;

public class StripAvailability {

	// Priorities 3 and 2 are always available, 6 never; any other only when mature.
	public static boolean isAvailable(ItemEntry item) {
		
		// Priorities 3 and 2 are checked first, so they pass even when the item is not mature.
		if (item.priority == 3
				|| item.priority == 2)
			return true;

		if (item.priority == 6) 
			return false;
		
		if (!item.mature)
			return false;
		
		return true;
	}

}
