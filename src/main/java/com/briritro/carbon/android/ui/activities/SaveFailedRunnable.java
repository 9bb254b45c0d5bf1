/*
 * Shows a toast saying the downloaded comic list could not be written to the cache file.
 * ComicListSaveCallback posts it through runIfAlive when FileIO.write throws an IOException, while
 * the list itself is already in the shared AtomicValue.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.android.util.Dialogs;

class SaveFailedRunnable
	implements Runnable
{
	// fields -------------------------------------------------------------------------------------

	final ComicListSaveCallback saveTask;

	// constructors -------------------------------------------------------------------------------

	SaveFailedRunnable(ComicListSaveCallback t, HomeActivity activity) {
		this.saveTask = t;
		this.homeActivity = activity;
	}

	// override -----------------------------------------------------------------------------------

	@Override
	public void run()
	{
		Dialogs.showToast("Failed to save comic list in cache", homeActivity);
	}

	// fields -------------------------------------------------------------------------------------

	private final HomeActivity homeActivity;
}
