/*
 * Receives the comic list fetched by the server request that loadComicList starts. It publishes
 * the parsed list through the shared AtomicValue and caches the raw JSON reply on disk. A failed
 * write is reported with a toast posted through runIfAlive, so nothing is shown once the activity
 * is destroyed.
 */
package com.briritro.carbon.android.ui.activities;

import java.io.IOException;

import com.briritro.common.lang.AtomicValue;
import com.briritro.common.callback.ResultCallback;
import com.briritro.io.FileIO;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.android.holder.ValueHolder;
import com.briritro.carbon.model.ItemListCache;

class ComicListSaveCallback
	implements ResultCallback<ValueHolder<ItemListCache>>
{
	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;

	// constructors -------------------------------------------------------------------------------

	ComicListSaveCallback(HomeActivity home, AtomicValue<ItemListCache> list, HomeActivity activity)
	{
		this.homeActivity = home;
		this.remoteList = list;
		this.activity = activity;
	}

	// override -----------------------------------------------------------------------------------

	@Override
	public void onResult(ValueHolder<ItemListCache> holder)
	{
		// The value is set before the file write, so a failed save still leaves the list to
		// loadComicList. That method reads this AtomicValue right after fetchLis returns and picks
		// the remote list only if it has been set by then.
		remoteList.set(holder.value);
		final String cache = CarbonPaths.getComicsListPath(activity);
		try {
			// The reply's JSON text is written to the path loadComicList parses as ItemListCache JSON.
			FileIO.write(cache, holder.json, "UTF-8");
		}
		catch (IOException e) {
			activity.runIfAlive(new SaveFailedRunnable(this, activity));
		}
	}

	// fields -------------------------------------------------------------------------------------

	private final AtomicValue<ItemListCache> remoteList;
	private final HomeActivity activity;
}
