package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.cache2.Listener;

class HomeListListener
implements Listener
{
	// constructors -------------------------------------------------------------------------------

	HomeListListener(HomeActivity homeActivity)
	{
		this.homeActivity = homeActivity;
	}

	// implementation -----------------------------------------------------------------------------

	@Override
	public void onSelectionChanged() {
		// Every selection change refreshes the pager, posted to the UI thread.
		homeActivity.refreshPager();
	}

	@Override
	public void onSelectionToggled() {
		// Every toggle persists the current favorites.
		homeActivity.saveFavorites();
	}

	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;
}
