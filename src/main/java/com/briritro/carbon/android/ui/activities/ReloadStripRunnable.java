/*
 * Refreshes the comic activity's navigation. ArchiveLoadTask posts it after saving the strip count
 * and before choosing a page.
 */
package com.briritro.carbon.android.ui.activities;

class ReloadStripRunnable implements Runnable {
    final ArchiveLoadTask loadTask;

    @Override
    public void run()
    {
        loadTask.comicActivity.updateNavigation();
    }

    ReloadStripRunnable(ArchiveLoadTask archiveloadtask)
    {
        loadTask = archiveloadtask;
    }
}
