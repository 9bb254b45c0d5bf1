/*
 * Orders ItemKey objects by their item's name for the list sorts in ComicManager.
 */
package com.briritro.carbon.android.cache2;

import java.util.Comparator;

class ComicComparator implements Comparator {
	final ComicManager manager;

	ComicComparator(ComicManager manager) {
		this.manager = manager;
	}

	public int compareByName(ItemKey o1, ItemKey o2) {
		// Uses plain String.compareTo, so the order is case-sensitive: Zeta sorts before alpha
		// because upper-case letters come first.
		return o1.item.name.compareTo(o2.item.name);
	}

	// Sorts by name.
	@Override
	public int compare(Object o1, Object o2) {
		// Any argument that is not an ItemKey makes the cast throw ClassCastException.
		return compareByName((ItemKey) o1, (ItemKey) o2);
	}
}
