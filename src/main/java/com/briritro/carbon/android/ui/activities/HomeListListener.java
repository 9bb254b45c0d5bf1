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
	public void onStart() {
		// Every store start refreshes the pager, posted to the UI thread.
		homeActivity.refreshPager();
	}

	@Override
	public void onStop() {
		// Every store stop persists the current favorites.
		homeActivity.saveFavorites();
	}

	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;
}
