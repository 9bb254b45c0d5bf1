package com.briritro.carbon.android.ui.activities;

import android.app.ProgressDialog;

/**
 * A task that reloads the comic list, forcing its download from the server, and then dismisses
 * the progress dialog.
 */
class RefreshTask
implements Runnable
{
	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;

	// constructors -------------------------------------------------------------------------------

	RefreshTask(HomeActivity homeActivity, CarbonActivity activity, ProgressDialog dialog)
	{
		this.homeActivity = homeActivity;
		this.activity = activity;
		this.progressDialog = dialog;
	}

	// override -----------------------------------------------------------------------------------

	@Override
	public void run()
	{
		// Runs on the refresh thread and forces a server download even when the local list is
		// fresh.
		homeActivity.loadComicList(true, false);
		// The dialog is dismissed only while the activity is alive; after onDestroy the runnable
		// is skipped.
		activity.runIfAlive(new DismissRefreshDialogRunnable(this, progressDialog));
	}

	// fields -------------------------------------------------------------------------------------

	private final CarbonActivity activity;
	private final ProgressDialog progressDialog;
}
