/*
 * Shows a toast reporting that the local archive was loaded, with the CarbonActivity given at
 * construction as context. It shows UI, so run it on the UI thread.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.android.util.Dialogs;

class LocalArchiveLoadedRunnable implements Runnable {
    final ComicActivity comicActivity;

    @Override
    public void run()
    {
        Dialogs.showToast("Local archive loaded", activity);
    }

    LocalArchiveLoadedRunnable(ComicActivity comicactivity, CarbonActivity carbonactivity)
    {
        comicActivity = comicactivity;
        activity = carbonactivity;
    }

    private final CarbonActivity activity;
}
