/*
 * Runs the worker loop for one Downloader. It waits on the shared lock until a non-empty batch is
 * set, then takes pages one at a time and passes each to processPage, marking it as currentPage
 * while it runs and calling onPageDone after. The page loop ends when the batch runs out or
 * setBatch installs a different object, and the outer loop then picks up whatever batch is
 * current. batchCachedPages starts empty for each batch, so the first download in a new batch
 * unpins the pages kept for the old one.
 */
package com.briritro.carbon.android.decoder;

import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.model.PagePosition;

import java.util.HashSet;
import java.util.Set;

class DownloaderThread implements Runnable {
    final Downloader downloader;

    DownloaderThread(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {

        AppLog.logWarning(LogCategory.Downloader,
                "Downloader thread started");

        while (true) {

            boolean doStop = false;
            // Stop requests are seen here, between batches, and while waiting for one.
            synchronized (downloader.lock) {
                doStop = downloader.stopped;
            }

            // Stop if a stop was requested
            if (doStop) {
                AppLog.logWarning(LogCategory.Downloader,
                        "Downloader thread has been ordered to stop. Exiting loop...");
                break;
            }

            BatchQueue workingBatch = null;
            synchronized (downloader.lock) {

                // Stay locked while no pending requests
                while (downloader.batch == null || downloader.batch.isEmpty()) {
                    if (downloader.stopped) {
                        AppLog.logWarning(LogCategory.Downloader,
                                "Downloader thread has been ordered to stop. Exiting loop...");
                        return;
                    }
                    AppLog.logWarning(LogCategory.Downloader,
                            "Waiting for batch...");
                    try {
                        downloader.lock.wait();
                        downloader.waitWhilePaused();
                    } catch (InterruptedException ex) {
                        AppLog.logDebug(LogCategory.Downloader,
                                "InterruptedException while waiting for bath");
                    }
                }
                workingBatch = downloader.batch;

                AppLog.logWarning(LogCategory.Downloader,
                        "New batch found");
            }

            junit.framework.Assert.assertNotNull(workingBatch);

            // Created per batch; processPage adds each page it holds in RAM and pins them.
            Set<PagePosition> batchCachedPages = new HashSet<PagePosition>();

            // Loop until the batch changes or ends
            while (true) {

                // Pausing takes effect here, between pages, as well as between chunks inside a
                // download.
                downloader.waitWhilePaused();

                // Get next page of current batch
                PagePosition nextPage = null;
                synchronized (downloader.lock) {

                    // Exit loop if batch changed
                    if (workingBatch != downloader.batch)
                        break;

                    // Exit loop if the batch is empty
                    if (workingBatch.isEmpty())
                        break;

                    // Get next page of batch
                    nextPage = workingBatch.takeNext();
                }

                junit.framework.Assert.assertNotNull(nextPage);

                // currentPage is written under lock, as are the other shared fields.
                synchronized (downloader.lock) {
                    downloader.currentPage = nextPage;
                }

                // Process next page
                downloader.processPage(nextPage, batchCachedPages, workingBatch);

                synchronized (downloader.lock) {
                    downloader.currentPage = null;
                }

                // This runs for every page taken, including those where processPage returned early
                // or recorded a failure.
                downloader.onPageDone(nextPage);
            }
        }
    }
}
