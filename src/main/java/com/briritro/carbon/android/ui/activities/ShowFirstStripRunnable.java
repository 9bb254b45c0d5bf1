/*
 * Last choice of start page, used when there is neither a start page nor a saved last-viewed
 * position. A toast announces it, then the comic activity loads its first strip.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.Activity;

import com.briritro.android.util.Dialogs;

class ShowFirstStripRunnable implements Runnable {
    final ArchiveLoadTask loadTask;

    @Override
    public void run()
    {
        Dialogs.showToast("Loading first strip", activity);
        loadTask.comicActivity.loadFirstStrip();
    }

    ShowFirstStripRunnable(ArchiveLoadTask archiveloadtask, Activity hostActivity)
    {
        loadTask = archiveloadtask;
        activity = hostActivity;
    }

    private final Activity activity;
}
