/*
 * Switches the comic activity to its page view. ArchiveLoadTask posts it last after any load that
 * was not cancelled.
 */
package com.briritro.carbon.android.ui.activities;

class ShowDefaultViewRunnable implements Runnable {
    final ArchiveLoadTask loadTask;

    @Override
    public void run()
    {
        loadTask.comicActivity.showPageView();
    }

    ShowDefaultViewRunnable(ArchiveLoadTask archiveloadtask)
    {
        loadTask = archiveloadtask;
    }
}
