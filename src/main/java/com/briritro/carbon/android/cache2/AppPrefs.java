/*
 * Reads and writes the app's SharedPreferences, spread over separate private files for settings,
 * favourites, strip counts, bookmarks and last-viewed positions. Bookmarks and last-viewed
 * positions share one scheme. On save, a PagePosition becomes a chapter id plus page through the
 * SectionList, is serialized with StripPosition and stored under cacheId.sectionListId; on read,
 * the chapter id is mapped back to a section index. Strip counts are mirrored in a static map
 * filled from disk on first access, so both count methods load it before use. Settings getters
 * that find no value write their default back.
 */
package com.briritro.carbon.android.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.briritro.carbon.model.Chapter;
import com.briritro.carbon.model.ExpiringArchive;
import com.briritro.carbon.model.PagePosition;
import com.briritro.carbon.model.SectionList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppPrefs {

	/**
	 * Unknown strip ids read as 0.
	 */
	public static int getStripCount(Context context, String stripId) {
		
		if (stripCountCache == null)
			loadStripCounts(context);
		
		return
			stripCountCache.containsKey(stripId) 
				? stripCountCache.get(stripId) 
				: 0;
	}

	/**
	 * Null until loadStripCounts runs; after that, putStripCount keeps it in step by writing both
	 * to disk and to this map.
	 */
	private static Map<String, Integer> stripCountCache = null;

	/**
	 * Bytes per megabyte, 1048576.
	 */
	private static final long mb = 1024 * 1024; 
	
	public static long getImageCacheSize(Context context) {

		SharedPreferences prefs = getSettingsPrefs(context);
		
		final String imageCacheSizeKey = "sd_image_cache_size";
		
		// -1 marks a missing value, so the default is stored on the first read and later reads
		// return the saved number.
		int currentValue = prefs.getInt(imageCacheSizeKey, -1);
		
		// set default value
		
		if (currentValue == -1) {
			
			currentValue = 200;
			
			prefs.edit().putInt(imageCacheSizeKey, currentValue).commit();
		}
		
		// Megabytes times bytes per megabyte, computed as a long: the default 200 gives 209715200
		// bytes.
		return currentValue * mb;
	}
	
	private static SharedPreferences getPrefs(String prefsName, Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	public static PagePosition getBookmark(Context context, ExpiringArchive cache,
			SectionList sectionList) {
		
		SharedPreferences bookmarksPrefs = getBookmarkPrefs(context);
		String key = makeBookmarkKey(cache, sectionList);
		// Key for a position covering the whole archive, read only as a fallback when no
		// per-section entry exists.
		String cacheOverallBookmarkKey = cache.id;
		
		String bookmarkIdSerialization = 
				bookmarksPrefs.getString(key, null);

		if (bookmarkIdSerialization == null) {
			
			bookmarkIdSerialization = 
					bookmarksPrefs.getString(cacheOverallBookmarkKey, null);
		}
		
		PagePosition bookmarkIndex = null;
		
		if (bookmarkIdSerialization != null) {
			
			try {

				// Text that cannot be parsed is dropped, and the method returns null just as for a
				// missing key.
				StripPosition bookmarkPosition = 
						StripPosition.parse(bookmarkIdSerialization);
				
				// The stored chapter id is looked up again, so a chapter missing from the current
				// list yields null rather than a stale index.
				int index = sectionList.indexOf(bookmarkPosition.stripId);
				
				if (index >= 0)
					bookmarkIndex = new PagePosition(
							index, bookmarkPosition.index);
			
			} catch (PositionParseException e) {
				
			}
		}

		return bookmarkIndex;		
	}

	public static String getSettingsPrefsName() {
		return "settings";
	}
	
	private static String makeBookmarkKey(ExpiringArchive cache,
			SectionList sectionList) {
		// Example: archive id a1 and section list id s2 give the key a1.s2.
		return cache.id + "." + sectionList.id;
	}

	public static void saveBookmark(Context context,
			PagePosition bookmarkPosition, ExpiringArchive cache,
			SectionList sectionList) {
		
		SharedPreferences bookmarksPrefs = getBookmarkPrefs(context);
		Editor bookmarkIdEditor = bookmarksPrefs.edit();
		
		// bookmarkPosition.section must be a valid index into sectionList.sections, or get throws.
		// The chapter id is stored rather than the index, so getBookmark can find the chapter
		// again by id even if its index has changed.
		Chapter chapter = sectionList.sections.get(bookmarkPosition.section);
		StripPosition bookmarkStripPosition = 
				new StripPosition(chapter.id, bookmarkPosition.page);
		
		String key = makeBookmarkKey(cache, sectionList);
		String stripId = bookmarkStripPosition.serialize();
		
		// Only the per-section key is written; the archive-wide key that getBookmark reads as a
		// fallback is left untouched.
		bookmarkIdEditor.putString(key, stripId);
		
		bookmarkIdEditor.commit();
	}

	public static void putStripCount(Context context, String stripId, int count) {
		
		// The map must exist before the put below, and loading it now fills it with every stored
		// count rather than only this one.
		if (stripCountCache == null)
			loadStripCounts(context);
		
		Editor stripCountEditor = getStripCountPrefs(context).edit();
		
		stripCountEditor.putInt(stripId, count);
		
		stripCountEditor.commit();
		
		stripCountCache.put(stripId, count);
	}
	
	/**
	 * Stores the ids as one comma-joined string, so [a, b, c] becomes a,b,c. An id that itself
	 * contains a comma would come back from getFavorites split in two.
	 */
	public static void saveFavorites(Context context, List<String> selectedIds) {
		
		StringBuilder builder = new StringBuilder();
		
		boolean isFirst = true;
		
		for (String id : selectedIds) {
			
			if (!isFirst)
				builder.append(",");
			
			builder.append(id);
			isFirst = false;
		}
		
		SharedPreferences favoritesPrefs = 
				getFavoritesPrefs(context);
		
		Editor favoritesIdEditor = favoritesPrefs.edit();
		
		favoritesIdEditor.putString("favorite_comics", builder.toString());
		
		favoritesIdEditor.commit();
	}

	public static PagePosition getLastViewed(Context context, ExpiringArchive cache,
			SectionList sectionList) {
		
		SharedPreferences lastViewedPrefs = getLastViewedPrefs(context);
		String key = makeBookmarkKey(cache, sectionList);
		String cacheOverallKey = cache.id;
		
		String lastViewedSubstripIdSerialization = 
				lastViewedPrefs.getString(key, null);

		if (lastViewedSubstripIdSerialization == null) {
			
			lastViewedSubstripIdSerialization = 
					lastViewedPrefs.getString(cacheOverallKey, null);
		}
		
		PagePosition lastViewedIndex = null;
		
		if (lastViewedSubstripIdSerialization != null) {
			
			AppLog.logWarning(LogCategory.PrefManager, "getLastViewedIndex - lastViewedSubstripIdSerialization[" + lastViewedSubstripIdSerialization + "]"); 
				
			try {

				StripPosition lastViewedPosition = 
						StripPosition.parse(lastViewedSubstripIdSerialization);
				
				int index = sectionList.indexOf(lastViewedPosition.stripId);
				
				if (index >= 0)
					lastViewedIndex = new PagePosition(
							index, lastViewedPosition.index);
			
			} catch (PositionParseException e) {
				
			}
		}

		return lastViewedIndex;		
	}	
	
	public static PredownloadMode getPredownloadMode(Context context) {
		
		SharedPreferences prefs = getSettingsPrefs(context);
		
		final String predownloadModeKey = "predownload_mode";
		
		// Default used, and stored, when nothing has been saved yet.
		PredownloadMode predownloadMode = PredownloadMode.Always;
		
		String currentValue = prefs.getString(predownloadModeKey, null);
		
		if (currentValue == null) {
		
			// The label is saved rather than the enum name, for example Always; fromLabel maps it
			// back.
			prefs.edit().putString(predownloadModeKey, predownloadMode.getLabel()).commit();
		}
		else {
			
			// fromLabel falls back to Always for an unrecognised label.
			predownloadMode = PredownloadMode.fromLabel(currentValue);				
		}
		
		return predownloadMode;		
	}
	
	public static void saveLastViewed(Context context,
			PagePosition lastViewedPosition, ExpiringArchive cache,
			SectionList sectionList) {
		
		SharedPreferences lastViewedPrefs = 
				getLastViewedPrefs(context);
		
		Editor lastViewedIdEditor = lastViewedPrefs.edit();
		
		// Same conversion as saveBookmark: the section index becomes a chapter id, the page is
		// kept as is, and only the per-section key is written.
		Chapter chapter = sectionList.sections.get(lastViewedPosition.section);
		
		StripPosition stripPosition = 
				new StripPosition(chapter.id, lastViewedPosition.page);
		
		String key = makeBookmarkKey(cache, sectionList);
		String subStripId = stripPosition.serialize();
		
		AppLog.logWarning(LogCategory.PrefManager, "storeLastViewedIndex - lastViewedSubstripIdSerialization[" + subStripId + "]"); 
		
		lastViewedIdEditor.putString(key, subStripId);
		
		lastViewedIdEditor.commit();
	}

	public static Set<String> getFavorites(Context context) { 
		
		Set<String> ids = new HashSet<String>();
		
		SharedPreferences favoritesPrefs = 
				getFavoritesPrefs(context);
		
		String favoritesList = 
				favoritesPrefs.getString("favorite_comics", null);
		
		if (favoritesList != null) {
			
			// Splits on every comma and collects the parts into a set, so repeated ids collapse to
			// one.
			for (String id : favoritesList.split(",")) {
				ids.add(id);
			}
		}
		
		return ids;
	}

	public static boolean isOfflineMode(Context context) {
		
		SharedPreferences prefs = getSettingsPrefs(context);
		
		// Offline mode is off unless the setting has been saved as true.
		return prefs.getBoolean("offline_mode", false);
	}
	
	/**
	 * Each of these helpers names its own private preferences file, so the same key used in two of
	 * them does not clash.
	 */
	private static SharedPreferences getStripCountPrefs(Context context) {
		return getPrefs("num_strips_last_access", context);
	}
	
	private static SharedPreferences getBookmarkPrefs(Context context) {
		return getPrefs("bookmarks_v2", context);
	}

	private static SharedPreferences getLastViewedPrefs(Context context) {
		return getPrefs("last_viewed_v2", context);
	}

	private static SharedPreferences getFavoritesPrefs(Context context) {
		return getPrefs("favorites", context);
	}
	
	private static SharedPreferences getSettingsPrefs(Context context) {
		return getPrefs(getSettingsPrefsName(), context);
	}
	
	private static void loadStripCounts(Context context) {
		
		stripCountCache = new HashMap<>();
		
		Map<String, ?> stripCounts = getStripCountPrefs(context).getAll();
		
		for (String key : stripCounts.keySet())
			stripCountCache.put(key, (Integer) stripCounts.get(key));
		
		
	}
}
