/*
 * Opens the start page handed to ArchiveLoadTask. That task posts it in preference to any saved
 * last-viewed position.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.model.PagePosition;

class ShowStripRunnable implements Runnable {
    final ArchiveLoadTask loadTask;

    @Override
    public void run()
    {
        loadTask.comicActivity.openStrip(startPage);
    }

    ShowStripRunnable(ArchiveLoadTask archiveloadtask, PagePosition pageposition)
    {
        loadTask = archiveloadtask;
        startPage = pageposition;
    }

    private final PagePosition startPage;
}
