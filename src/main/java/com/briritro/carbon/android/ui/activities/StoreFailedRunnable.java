/*
 * Shows a toast saying the local archive could not be stored. ArchiveDownloadCallback posts it
 * when writing the downloaded JSON throws an IOException.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.android.util.Dialogs;

class StoreFailedRunnable implements Runnable {
    final ArchiveDownloadCallback downloadCallback;

    @Override
    public void run()
    {
        Dialogs.showToast("Failed to store local archive", activity);
    }

    StoreFailedRunnable(ArchiveDownloadCallback archivedownloadcallback, CarbonActivity carbonactivity)
    {
        downloadCallback = archivedownloadcallback;
        activity = carbonactivity;
    }

    private final CarbonActivity activity;
}
