/*
 * Shows a toast telling the user that the opened archive has no items. ArchiveLoadTask posts it
 * instead of choosing a page when the archive's item list is empty.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.Activity;

import com.briritro.android.util.Dialogs;

class ShowEmptyArchiveRunnable implements Runnable {
    final ArchiveLoadTask loadTask;

    @Override
    public void run()
    {
        Dialogs.showToast("Archive is empty", activity);
    }

    ShowEmptyArchiveRunnable(ArchiveLoadTask archiveloadtask, Activity hostActivity)
    {
        loadTask = archiveloadtask;
        activity = hostActivity;
    }

    private final Activity activity;
}
