/*
 * Shows a "Remote list loaded" toast. loadComicList posts it through runIfAlive when the server's
 * list was set before selection and CarbonSettings.config.isEnabled is true, right after storing
 * that list in the comic manager.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.android.util.Dialogs;

class RemoteListLoadedRunnable
implements Runnable
{
	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;

	// constructors -------------------------------------------------------------------------------

	RemoteListLoadedRunnable(HomeActivity homeActivity, HomeActivity activity)
	{
		this.homeActivity = homeActivity;
		this.activity = activity;
	}

	// override -----------------------------------------------------------------------------------

	@Override
	public void run()
	{
		Dialogs.showToast("Remote list loaded", activity);
	}

	// private fields -----------------------------------------------------------------------------

	private final HomeActivity activity;
}
