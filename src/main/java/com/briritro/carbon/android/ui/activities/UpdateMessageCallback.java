/*
 * Handles the reply to the on-update message request, which StartupTask triggers through
 * HomeActivity.fetchOnUpdateMessage when the stored version is missing or differs from the current
 * one. It shows the notice, then records the version in InstallPrefs.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.android.util.Dialogs;
import com.briritro.android.util.WrongThreadException;
import com.briritro.common.callback.ResultCallback;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.InstallPrefs;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.holder.ValueHolder;
import com.briritro.carbon.model.NoticeReply;

class UpdateMessageCallback
	implements ResultCallback<ValueHolder<NoticeReply>>
{
	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;

	// constructors -------------------------------------------------------------------------------

	UpdateMessageCallback(HomeActivity home, CarbonActivity activity)
	{
		this.homeActivity = home;
		this.activity = activity;
	}

	// override -----------------------------------------------------------------------------------

	@Override
	public void onResult(ValueHolder<NoticeReply> holder)
	{
		NoticeReply r = holder.value;
		try { Dialogs.showNotice(r, activity); }
		catch (WrongThreadException e) {
			AppLog.logDebug(LogCategory.HomeActivity, "Exception: " + e.getMessage());
		}
		InstallPrefs.saveVersion(activity);
	}

	// fields -------------------------------------------------------------------------------------

	private final CarbonActivity activity;
}
