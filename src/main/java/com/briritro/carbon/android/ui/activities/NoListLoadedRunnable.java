/*
 * Shows a "No list loaded" toast. loadComicList posts it through runIfAlive when neither a remote
 * nor a readable local list is available, and, unlike the two success toasts, without consulting
 * CarbonSettings.config.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.android.util.Dialogs;

class NoListLoadedRunnable
implements Runnable
{
	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;

	// constructors -------------------------------------------------------------------------------

	NoListLoadedRunnable(HomeActivity homeActivity, HomeActivity activity)
	{
		this.homeActivity = homeActivity;
		this.activity = activity;
	}

	// override -----------------------------------------------------------------------------------

	@Override
	public void run()
	{
		Dialogs.showToast("No list loaded", activity);
	}

	// private fields -----------------------------------------------------------------------------

	private final HomeActivity activity;
}
