/*
 * Shows a "Local list loaded" toast. loadComicList posts it through runIfAlive only when it falls
 * back to the list parsed from the cache file and CarbonSettings.config.isEnabled is true.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.android.util.Dialogs;

class LocalListLoadedRunnable
implements Runnable
{
	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;

	// constructors -------------------------------------------------------------------------------

	LocalListLoadedRunnable(HomeActivity homeActivity, HomeActivity activity)
	{
		this.homeActivity = homeActivity;
		this.activity = activity;
	}

	// override -----------------------------------------------------------------------------------

	@Override
	public void run()
	{
		// The second constructor argument is the toast context; the first is only stored.
		Dialogs.showToast("Local list loaded", activity);
	}

	// private fields -----------------------------------------------------------------------------

	private final HomeActivity activity;
}
