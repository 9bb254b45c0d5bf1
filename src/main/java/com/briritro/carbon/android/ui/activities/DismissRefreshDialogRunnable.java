/*
 * Closes the refresh progress dialog on the UI thread. RefreshTask posts it through runIfAlive
 * only after loadComicList has returned, so the dialog stays up for the whole forced reload and is
 * not touched after the activity is destroyed.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.ProgressDialog;

import com.briritro.android.util.Dialogs;

class DismissRefreshDialogRunnable
implements Runnable
{
	// fields -------------------------------------------------------------------------------------

	final RefreshTask refreshTask;

	// constructors -------------------------------------------------------------------------------

	DismissRefreshDialogRunnable(RefreshTask r, ProgressDialog dialog)
	{
		this.refreshTask = r;
		this.progressDialog = dialog;
	}

	// implementation -----------------------------------------------------------------------------

	@Override
	public void run()
	{
		Dialogs.dismiss(progressDialog);
	}

	// fields -------------------------------------------------------------------------------------

	private final ProgressDialog progressDialog;
}
