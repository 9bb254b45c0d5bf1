/*
 * Opens the page position saved as last viewed, after a toast tells the user. ArchiveLoadTask
 * posts it only when no start page was given and a saved position exists for the selected comic.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.Activity;

import com.briritro.android.util.Dialogs;
import com.briritro.carbon.model.PagePosition;

class ShowLastViewedRunnable implements Runnable {
    final ArchiveLoadTask loadTask;

    @Override
    public void run()
    {
        Dialogs.showToast("Loading last viewed", activity);
        loadTask.comicActivity.openStrip(lastViewed);
    }

    ShowLastViewedRunnable(ArchiveLoadTask archiveloadtask, Activity hostActivity, PagePosition pageposition)
    {
        loadTask = archiveloadtask;
        activity = hostActivity;
        lastViewed = pageposition;
    }

    private final Activity activity;
    private final PagePosition lastViewed;
}
