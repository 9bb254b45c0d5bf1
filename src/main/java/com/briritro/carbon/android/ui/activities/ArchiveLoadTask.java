/*
 * Opens an archive by id on a worker thread, then decides which page to show, posting each UI step
 * as a Runnable through runIfAlive. Once the progress dialog is dismissed, the work stops if the
 * worker thread held in the shared AtomicValue has been interrupted. Otherwise an empty archive
 * gives a toast. A non-empty one stores the strip count, updates navigation and opens a page. The
 * page view is posted last.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;

import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.model.PagePosition;
import com.briritro.carbon.model.SectionList;
import com.briritro.common.lang.AtomicValue;

class ArchiveLoadTask implements Runnable
{

    @Override
    public void run()
    {
        // The checks below read comicActivity.archive after this call returns; if it is still
        // null, only the default view is posted.
        comicActivity.openArchive(archiveId);
        // The dialog is dismissed before the interrupt check, so it closes even when loading was
        // cancelled.
        comicActivity.runIfAlive(new DismissDialogRunnable(this, progressDialog));
        // Nothing more to do once the loading thread has been cancelled
        if (!((Thread)workerThread.get()).isInterrupted())
        {
            AppLog.logWarning(LogCategory.ComicActivity, "Archive has been retrieved, loading last comic...");
            if (comicActivity.archive != null)
            {
                if (comicActivity.archive.items.size() == 0)
                {
                    AppLog.logWarning(LogCategory.ComicActivity, "Archive is empty");
                    comicActivity.runIfAlive(new ShowEmptyArchiveRunnable(this, activity));
                } else
                {
                    SectionList sectionlist = comicActivity.getSelectedComic();
                    // The saved strip count is the number of sections in the selected comic,
                    // stored under the archive id.
                    AppPrefs.putStripCount(activity, archiveId, sectionlist.sections.size());
                    comicActivity.runIfAlive(new ReloadStripRunnable(this));
                    // A start page passed to the task wins, then a saved last-viewed position,
                    // then the first strip. For example, with startPage null and no saved
                    // position, ShowFirstStripRunnable is posted.
                    if (startPage != null)
                    {
                        comicActivity.runIfAlive(new ShowStripRunnable(this, startPage));
                    } else
                    {
                        PagePosition pageposition = AppPrefs.getLastViewed(activity, comicActivity.archive, sectionlist);
                        if (pageposition != null)
                        {
                            comicActivity.runIfAlive(new ShowLastViewedRunnable(this, activity, pageposition));
                        } else
                        {
                            comicActivity.runIfAlive(new ShowFirstStripRunnable(this, activity));
                        }
                    }
                }
            }
            // Posted whenever the task was not interrupted, even when the archive is null or
            // empty, so a completed load always ends on the page view.
            comicActivity.runIfAlive(new ShowDefaultViewRunnable(this));
        }
    }

    ArchiveLoadTask(ComicActivity comicactivity, String name, AtomicValue atomicvalue, Activity hostActivity, PagePosition pageposition, ProgressDialog progressdialog)
    {
        comicActivity = comicactivity;
        archiveId = name;
        workerThread = atomicvalue;
        activity = hostActivity;
        startPage = pageposition;
        progressDialog = progressdialog;
    }

    private final Activity activity;
    private final String archiveId;
    /**
     * Holds the loading thread; its interrupt flag is how a cancel reaches this task.
     */
    private final AtomicValue workerThread;
    private final ProgressDialog progressDialog;
    private final PagePosition startPage;
    /**
     * Package-visible so the posted Runnables can reach the activity through the task.
     */
    final ComicActivity comicActivity;
}
