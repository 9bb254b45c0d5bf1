/*
 * Closes the startup progress dialog once StartupTask has finished loading the comic list.
 * StartupTask posts it with runOnUiThread directly rather than through runIfAlive, so, unlike the
 * refresh counterpart, it is queued without checking whether the activity was destroyed.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.ProgressDialog;

import com.briritro.android.util.Dialogs;

class DismissStartupDialogRunnable
implements Runnable
{
	// fields -------------------------------------------------------------------------------------

	final StartupTask startupTask;

	// constructors -------------------------------------------------------------------------------

	DismissStartupDialogRunnable(StartupTask s, final ProgressDialog progressDialog)
	{
		startupTask = s;
		this.progressDialog = progressDialog;
	}

	// implementation -----------------------------------------------------------------------------

	@Override
	public void run()
	{
		// dismiss progress dialog
		Dialogs.dismiss(progressDialog);
	}

	// fields -------------------------------------------------------------------------------------

	private final ProgressDialog progressDialog;
}
