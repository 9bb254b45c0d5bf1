/*
 * Supplies the comic manager with the saved favorite ids, read from AppPrefs through the stored
 * context. HomeActivity passes itself as both arguments, and its saveFavorites writes the
 * manager's selected ids back through AppPrefs each time a selection is toggled.
 */
package com.briritro.carbon.android.ui.activities;

import android.content.Context;

import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.ComicManager;

import java.util.Set;

class HomeDataSource extends ComicManager
{
	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;

	// constructors -------------------------------------------------------------------------------

	HomeDataSource(HomeActivity homeActivity, Context context)
	{
		super();
		this.homeActivity = homeActivity;
		this.context = context;
	}

	// implementation -----------------------------------------------------------------------------

	@Override
	public Set<String> loadFavoriteIds() {
		return AppPrefs.getFavorites(context);
	}

	// private fields -----------------------------------------------------------------------------

	private final Context context;
}
