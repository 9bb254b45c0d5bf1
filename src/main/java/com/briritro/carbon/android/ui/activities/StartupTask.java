/*
 * Runs the startup sequence off the UI thread. When the stored version is missing or changed, it
 * first fetches the on-update message. It then fetches the remote message and loads the comic
 * list, local-only if either request reports a connection failure or a version problem. Finally it
 * posts the dismissal of the startup dialog.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.ProgressDialog;

import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.client.ReplyStatus;

class StartupTask
implements Runnable
{
	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;

	// constructors -------------------------------------------------------------------------------

	StartupTask(
	final HomeActivity homeActivity, final Integer storedVersion, final int curVersion,
	final CarbonActivity activity, final ProgressDialog dialog)
	{
		this.homeActivity = homeActivity;
		this.updateVersion = storedVersion;
		this.currentVersion = curVersion;
		this.activity = activity;
		this.progressDialog = dialog;
	}

	// implementation -----------------------------------------------------------------------------

	@Override
	public void run()
	{
		// Starting from ok means that, when the on-update fetch is skipped, control goes straight
		// to the remote message step.
		ReplyStatus status = ReplyStatus.ok();

		// The null check must come first, because comparing the Integer with an int unboxes it and
		// would throw on null. For example, stored 3 with current 4 triggers the fetch, while
		// stored 4 with current 4 skips it.
		if (updateVersion == null || updateVersion != currentVersion)
		{
			AppLog.logWarning(LogCategory.HomeActivity,"Retrieving on-update message...");
			status = homeActivity.fetchOnUpdateMessage(updateVersion);
		}

		if (status.isConnectionFailed() || status.isVersionProblem())
			homeActivity.loadComicList(false, true);
		else
		{
			status = homeActivity.fetchRemoteMessage();
			if (status.isConnectionFailed() || status.isVersionProblem())
				homeActivity.loadComicList(false, true);
			else homeActivity.loadComicList(false, false);
		}

		activity.runOnUiThread(new DismissStartupDialogRunnable(this, progressDialog));
	}

	// fields -------------------------------------------------------------------------------------

	private final Integer updateVersion;
	private final int currentVersion;
	private final CarbonActivity activity;
	private final ProgressDialog progressDialog;
}
