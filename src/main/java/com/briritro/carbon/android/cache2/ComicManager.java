/*
 * Holds the current comic list in memory. storeComicList rebuilds an id map, a full list and three
 * priority buckets, each sorted by name. The selection is a separate sorted list of the same
 * ItemKey objects, with their flagged field set. Subclasses supply the saved favourite ids that
 * refreshSelection turns into a selection, while toggleSelection changes one comic and notifies
 * the listener. The getters hand out the internal lists, not copies, so callers see later
 * rebuilds.
 */
package com.briritro.carbon.android.cache2;

import com.briritro.carbon.model.ItemEntry;
import com.briritro.carbon.model.ItemListCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ComicManager {
	
	private Map<String, ItemKey> comicsById = new HashMap<>();
	private List<ItemKey> allComics = new ArrayList<>();
	private List<ItemKey> completedComics = new ArrayList<>();
	private List<ItemKey> selectedComics = new ArrayList<>();
	private List<ItemKey> ongoingComics = new ArrayList<>();
	private List<ItemKey> newComics = new ArrayList<>();
	private Comparator<ItemKey> comparator = new ComicComparator(this);

	public ItemKey getComicDef(String comicId) {
		
		return comicsById.get(comicId);
	}

	public List<String> getSelectedIds() {
		
		List<String> selectedIds = new ArrayList<>();
		
		for (ItemKey comic : selectedComics)
			selectedIds.add(comic.item.id);
		
		return selectedIds;
	}

	public void storeComicList(ItemListCache itemListCache) {
				
		AppLog.logWarning(LogCategory.Pager, "storeComicList"); 
		
		// selectedComics is not cleared here; refreshSelection rebuilds it from allComics.
		allComics.clear();
		completedComics.clear();
		ongoingComics.clear();
		newComics.clear();
		
		
		comicsById.clear();
		
		for (ItemEntry item : itemListCache.items) {
			
			ItemKey comic = new ItemKey(item);
			
			this.allComics.add(comic);
			
			// Buckets by priority: 2 and 3 go to completed, 4 to ongoing and 1 to new; any other
			// value appears only in allComics.
			if (comic.item.priority == 3
					|| comic.item.priority == 2)
				this.completedComics.add(comic);
			
			if (comic.item.priority == 4)
				this.ongoingComics.add(comic);
			
			if (comic.item.priority == 1)
				this.newComics.add(comic);
			
			// If two entries share an id, both stay in allComics but the map keeps only the later
			// one.
			this.comicsById.put(item.id, comic);
		}
		
		Collections.sort(allComics, comparator);
		Collections.sort(completedComics, comparator);
		Collections.sort(ongoingComics, comparator);
		Collections.sort(newComics, comparator);
	}

	public void setListener(Listener listener) {
		this.listener = listener;		
	}

	public abstract Set<String> loadFavoriteIds();
	
	
	public void toggleSelection(String id) {
		
		// The id must belong to the last stored list; otherwise comic is null and the flag check
		// throws.
		ItemKey comic = this.getComicDef(id);
		
		if (comic.flagged) {
			
			comic.flagged = false;
			this.selectedComics.remove(comic);
		}
		else {
			comic.flagged = true;
			this.selectedComics.add(comic);
			
			// Only additions re-sort; a removal leaves the remaining order, which is already
			// sorted.
			Collections.sort(this.selectedComics, comparator);
		}
		
		// Both callbacks fire, selection-changed first.
		if (listener != null) {
			listener.onSelectionChanged();
			listener.onSelectionToggled();
		}
	}

	private Listener listener;
	
	public void refreshSelection() {
		
		Set<String> favoriteIds = loadFavoriteIds();
		
		this.selectedComics.clear();

		// Walking allComics, which is already sorted by name, leaves selectedComics sorted without
		// an extra sort.
		for (ItemKey comic : this.allComics) {
			
			if (favoriteIds.contains(comic.item.id)) {
				comic.flagged = true;
				this.selectedComics.add(comic);
			}
		}
		
		// Only onSelectionChanged fires here, unlike in toggleSelection.
		if (listener != null)
			listener.onSelectionChanged();
	}

	public List<ItemKey> getAllComics() {
		AppLog.logWarning(LogCategory.ComicList, "ComicManager.getAllComicDefs(): " + this.allComics);
		return allComics;
	}

	public List<ItemKey> getCompletedComics() {
		return completedComics;
	}

	public List<ItemKey> getSelectedComics() {
		return selectedComics;
	}

	public List<ItemKey> getOngoingComics() {
		return ongoingComics;
	}

	public List<ItemKey> getNewComics() {
		return newComics;
	}
}
