/*
 * Runnable that shows the info dialog for one activity, so the call can be handed to the
 * activity's runIfAlive.
 */
package com.briritro.carbon.android.cache2;

import com.briritro.carbon.android.ui.InfoDialog;
import com.briritro.carbon.android.ui.activities.CarbonActivity;

class ActivityTask implements Runnable
{
	private final CarbonActivity activity;

	ActivityTask(CarbonActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		InfoDialog.showInfoDialog(activity);
	}
}
