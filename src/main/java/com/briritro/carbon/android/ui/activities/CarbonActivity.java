package com.briritro.carbon.android.ui.activities;

import android.support.v4.app.FragmentActivity;

import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.LogCategory;

/**
 * Base activity that runs code on the UI thread only while it has not been destroyed.
 */
public class CarbonActivity
extends FragmentActivity
{
	// fields -------------------------------------------------------------------------------------

	private boolean destroyed;

	// public methods -----------------------------------------------------------------------------

	/**
	 * Executes a runnable on the UI thread, if and only if the activity has not been destroyed
	 * yet (the onDestroy method has not been invoked). Otherwise, the runnable is skipped and not
	 * executed at all.
	 *
	 * @param runnable the runnable to execute
	 */
	public void runIfAlive(Runnable runnable)
	{
		// Same lock as onDestroy, so destroyed cannot change between the check and the post.
		synchronized (this)
		{
			if (destroyed)
			{
				AppLog.logError(LogCategory.MyActivity, "Skipping execution of runnable, "
					+ "because activity has been destroyed");
			}
			else
			{
				AppLog.logError(LogCategory.MyActivity, "Executing runnable, because "
					+ "activity has not been destroyed yet");
				// On the UI thread this runs the runnable at once; from another thread it is
				// queued.
				runOnUiThread(runnable);
			}
		}
	}

	/**
	 * Returns the value of the private {@link #destroyed} flag.
	 */
	public boolean wasDestroyed() {
		return destroyed;
	}

	// override -----------------------------------------------------------------------------------

	@Override
	protected synchronized void onDestroy()
	{
		super.onDestroy();
		// Set under the lock, after super.onDestroy, so later runIfAlive calls skip their
		// runnables.
		destroyed = true;
	}
}
