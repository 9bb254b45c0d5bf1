/*
 * Prefetches comic page images on a background worker thread. For each page, processPage checks an
 * in-memory byte cache, then a disk cache, then downloads over HTTP. It wraps the disk read or the
 * download in a Cacheable task, hands it to the RAM cache, and stores the resulting entry.
 * Everything the worker and the callers share (batch, paused, stopped, currentPage, margin and the
 * size counters) is read and written under lock, which is also the monitor for wait and notify.
 * setBatch wakes the worker, pause and resume gate it between pages and between download chunks,
 * stop ends its loop, and createBatch orders the cached pages by distance from the activity's
 * current strip.
 */
package com.briritro.carbon.android.decoder;

import com.briritro.common.lang.AtomicValue;
import com.briritro.carbon.android.cache.ByteArrayCache;
import com.briritro.carbon.android.cache.ByteArrayLoadStatus;
import com.briritro.carbon.android.cache.CachedBytes;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.Cacheable;
import com.briritro.carbon.android.cache2.CacheException;
import com.briritro.carbon.android.cache2.CacheListener;
import com.briritro.carbon.android.cache2.FileSystemCache;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.cache2.MemoryUtils;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.ui.activities.ComicActivity;
import com.briritro.carbon.model.Chapter;
import com.briritro.carbon.model.ExpiringArchive;
import com.briritro.carbon.model.PagePosition;
import com.briritro.carbon.model.SectionList;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class Downloader {

    ComicActivity activity;
    /**
     * The queue the worker thread reads; it is replaced only through setBatch and compared by
     * reference elsewhere to detect that it changed.
     */
    BatchQueue batch;
    /**
     * Monitor shared with DownloaderThread and ImageDownloadTask; it guards batch, paused,
     * stopped, currentPage, margin, cachedCount and totalKb, and carries the notifications that
     * wake the worker.
     */
    final Object lock = new Object();
    private boolean paused = false;
    /**
     * Page the worker is processing; DownloaderThread sets it before processPage and clears it to
     * null afterwards.
     */
    PagePosition currentPage;
    private ByteArrayCache ramCache;
    /**
     * Capacity passed to the RAM cache; updateMargin divides it by an average size in KB, so it is
     * treated as kilobytes there.
     */
    private int cacheLimit;
    private int margin;
    /**
     * Number of completed downloads and their summed size in KB, updated by ImageDownloadTask;
     * together they give the average item size used by updateMargin.
     */
    int cachedCount;
    int totalKb;

    FileSystemCache diskCache;
    boolean stopped = false;

    /**
     * Both caches are built before startThread runs, so the worker never starts without them. The
     * disk cache takes its size limit from a MemorySizeSupplier.
     */
    public Downloader(ComicActivity activity) {
        this.activity = activity;
        // cachedCount is still 0 here, so margin comes out as 0 or CarbonSettings.config.defaultMargin, and
        // cacheLimit is not read yet.
        updateMargin();
        cacheLimit = (int) MemoryUtils.getSmallCacheSize(activity);
        ramCache = new ByteArrayCache(cacheLimit);

        MemorySizeSupplier memorySizeSupplier = new MemorySizeSupplier(this, activity);
        diskCache = new FileSystemCache(CarbonPaths.getImageCacheDirectory(activity), memorySizeSupplier);

        startThread();
    }

    /**
     * Makes one page available in the RAM cache and records the outcome in the entry's status
     * rather than returning it. batchCachedPages holds the pages of the current batch already in
     * RAM. All pins are cleared and those pages are pinned again before a new item is added.
     */
    void processPage(PagePosition page, Set<PagePosition> batchCachedPages, BatchQueue currentBatch) {

        AppLog.logWarning(LogCategory.Downloader, "Processing " + page);

        // Holders let the task built below replace or fill the entry, and let ImageDownloadTask
        // flag an interruption. This method reads both after the task has run.
        AtomicValue<CachedBytes> entry = new
                AtomicValue<CachedBytes>(null);

        boolean pageProcessed = false;

        // Try getting entry from RAM cache
        synchronized (lock) {
            entry.set(ramCache.getBytes(page));
        }

        // Check whether the page is already in RAM cache
        if (entry.get() != null) {
            AppLog.logWarning(LogCategory.Downloader, page + " found in RAM cache");
            // An entry with null data counts as not cached, so the page is fetched again.
            if (entry.get().data != null) {
                AppLog.logWarning(LogCategory.Downloader, page + " has a non-null byte array");
                pageProcessed = true;
                batchCachedPages.add(page);
            } else {
                AppLog.logWarning(LogCategory.Downloader, page + " has a null byte array");
            }
        } else {
            AppLog.logWarning(LogCategory.Downloader, page + " not found in RAM cache");
        }

        // Page is not downloaded
        if (!pageProcessed) {
            ExpiringArchive archive = activity.archive;
            SectionList sectionList = activity.getSelectedComic();
            Chapter section = sectionList.sections.get(page.section);
            if (!pageProcessed) {
                AtomicValue<String> imageUrl = new AtomicValue<String>(section.urlForPage(page.page, sectionList));

                ramCache.unpinAll();

                for (PagePosition p : batchCachedPages) {
                    ramCache.pin(p);
                }

                // Create an empty cache entry
                entry.set(new CachedBytes());

                // True if caching process interrupted by batch change
                AtomicValue<Boolean> batchChanged = new AtomicValue<Boolean>(false);

                if (imageUrl.get() != null) {
                    AppLog.logWarning(LogCategory.Downloader,
                            page + " starting retrieving bitmap...");

                    // pageLabel gives the part of the disk cache key after the archive id; for
                    // example, an id of 7 and a label of p3.jpg give 7/p3.jpg. A null label skips
                    // the disk cache and leaves imageName null.
                    String currentRelativeImgUrl = section.pageLabel(page.page);
                    Cacheable taskToExecute = null;

                    AtomicValue<String> imageName = new AtomicValue<String>(null);
                    if (currentRelativeImgUrl != null) {

                        imageName.set(archive.id + "/" + currentRelativeImgUrl);
                        // contains and getSize are checked together while diskCache is locked. An
                        // entry of size 0 gives no task, so the page is downloaded instead.
                        synchronized (diskCache) {
                            if (diskCache.contains(imageName.get())) {
                                AppLog.logWarning(LogCategory.Downloader, page + " found in SD cache");
                                long imagePathInCacheLength = diskCache.getSize(imageName.get());
                                if (imagePathInCacheLength > 0)
                                    taskToExecute = new SdCacheReadTask(this,
                                            imagePathInCacheLength, page, imageName, entry);
                            }
                        }
                    }

                    // Not in cache, download and store
                    if (taskToExecute == null) {

                        // In offline mode no task runs, but the empty entry is still put into RAM
                        // below; its null data makes a later call try again.
                        if (AppPrefs.isOfflineMode(activity)) {

                            AppLog.logWarning(LogCategory.Downloader,
                                    page + " can't download. Offline Mode is active");

                            entry.get().status = ByteArrayLoadStatus.OfflineMode;

                        } else {

                            try {
                                // Any failure here, such as a malformed URL or an HTTP error
                                // status raised by getInputStream, leaves no task and marks the
                                // entry as an IO error at download time.
                                URL url = new URL(imageUrl.get());
                                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.getInputStream();

                                // Retrieve size; only the header is used, so the connection is released at once
                                entry.get().encodedSize = urlConnection.getContentLength();
                                urlConnection.disconnect();

                                AppLog.logWarning(LogCategory.Downloader, "  Encoded bitmap size: " + entry.get().encodedSize);

                                // The task fetches the body over a new stream; the header length
                                // read above becomes the size it reports.
                                taskToExecute =
                                        new ImageDownloadTask(this, entry, page, url, currentBatch,
                                                batchChanged, imageName, imageUrl);

                            } catch (Exception ex) {
                                entry.get().status = ByteArrayLoadStatus.IoExceptionAtDownloadTime;
                            }
                        }
                    }

                    if (taskToExecute != null) {
                        try {
                            // The RAM cache's result for the task is mapped onto the entry's
                            // status, and results not listed leave the status as it was. A thrown
                            // exception is logged and treated like the Exception result.
                            switch (ramCache.add(taskToExecute)) {
                                case Exception:
                                    entry.get().status = ByteArrayLoadStatus.IoExceptionAtDownloadTime;
                                    break;
                                case OutOfMemoryError:
                                    entry.get().status = ByteArrayLoadStatus.OutOfMemoryErrorAtDownloadTime;
                                    break;
                                case TooBigForCache:
                                    entry.get().status = ByteArrayLoadStatus.TooBigForCache;
                                    break;
                                case TooBigForSpaceInCacheOnSecondAttempt:
                                    entry.get().status = ByteArrayLoadStatus.TooBigForCurrentFreeSpaceInCache;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception ex) {
                            AppLog.logDebug(LogCategory.Downloader, page + "exception: " +
                                    ex.getClass().getName() + " - " + ex.getMessage());
                            entry.get().status = ByteArrayLoadStatus.IoExceptionAtDownloadTime;
                        }
                    }

                    // Optional artificial delay
                    if (CarbonSettings.config.downloadDelayEnabled) {
                        try {
                            // The delay follows every attempt that has a URL, including offline
                            // and failed ones; an interrupted sleep is ignored.
                            Thread.sleep(CarbonSettings.config.downloadDelayMillis);
                        } catch (Exception ex) {
                        }
                    }

                } else {
                    // With a null URL, both branches return before the RAM store, so nothing is
                    // cached for the page; a section message marks it as a strip error.
                    if (section.message != null) {
                        AppLog.logWarning(LogCategory.Downloader,
                                page + " has a StripException");
                        entry.get().status = ByteArrayLoadStatus.StripException;
                        return;
                    } else {
                        AppLog.logWarning(LogCategory.Downloader,
                                page + " has a null image URL for unknown reason");
                        entry.get().status = ByteArrayLoadStatus.ImageUrlNullForUnknownReason;
                        return;
                    }
                }

                // Store byte array in cache if caching not interrupted by batch change
                if (!batchChanged.get()) {

                    // Memory cache update
                    synchronized (lock) {
                        // Skipped when a batch change interrupted the download. On success the
                        // page joins batchCachedPages so it is pinned for the rest of the batch. A
                        // CacheException is only logged, and the page is then left out of that
                        // set.
                        try {
                            AppLog.logWarning(LogCategory.Downloader,
                                    page + " storing cached byte array into cache");
                            ramCache.putBytes(page, entry.get());
                            batchCachedPages.add(page);
                        } catch (CacheException ex) {
                            AppLog.logWarning(LogCategory.Downloader, page + " item too big for cache");
                        }
                    }
                }
            }
        }
    }

    private void setPaused(boolean paused) {
        synchronized (lock) {
            this.paused = paused;
            // notifyAll wakes both waitWhilePaused callers and a worker waiting for a batch; each
            // rechecks its own condition.
            lock.notifyAll();
        }
    }

    final void onPageDone(PagePosition page) {
        // Called by the worker after every page it takes, whatever processPage did with it.
        activity.onDownloadCycleEnded(page);
    }

    /**
     * Blocks while paused, until resumed or stopped.
     */
    final void waitWhilePaused() {
        synchronized (lock) {
            while (paused && !stopped) {
                try {
                    // An interrupt is only logged; the loop tests paused and stopped again, so it
                    // does not end the wait.
                    lock.wait();
                } catch (InterruptedException ex) {
                    AppLog.logDebug(LogCategory.Downloader,
                            "InterruptedException while waiting for thread resume");
                }
            }
        }
    }

    /**
     * pct is a fraction of the total, not a percentage, and totalBytes is null when the size is
     * unknown.
     */
    void reportProgress(PagePosition page, float pct, Long totalBytes) {
        activity.onDownloadProgress(page, pct, totalBytes);
    }

    /**
     * Sizes the margin from the average download size. Example: totalKb 1024 over 8 items gives
     * 128 KB each. A cacheLimit of 4096 then gives 32 items, and the margin is (32 - 1) / 2 = 15,
     * capped at CarbonSettings.config.maxMargin.
     */
    final void updateMargin() {

        synchronized (lock) {
            // When the activity says not to download now, the margin is 0 whatever the averages
            // are.
            if (!activity.shouldDownloadNow()) {
                margin = 0;
            } else if (cachedCount > 0) {
                float avgKbPerItemInCache = (float) totalKb / cachedCount;
                // If totalKb is still 0, the average is 0, the division gives infinity, Math.round
                // returns Integer.MAX_VALUE and the margin ends at maxMargin.
                int cachedElements = Math.round(cacheLimit / avgKbPerItemInCache);
                margin = (cachedElements - 1) / 2;
                int maxMargin = CarbonSettings.config.maxMargin;
                if (margin > maxMargin)
                    margin = maxMargin;
            } else {
                margin = CarbonSettings.config.defaultMargin;
            }
        }

        AppLog.logWarning(LogCategory.Downloader, "Margin adjusted to " + margin);
    }

    /**
     * Each call starts a new worker; the constructor calls it once.
     */
    private void startThread() {
        (new Thread(new DownloaderThread(this), "Downloader Thread")).start();
    }

    /**
     * Reads only the RAM cache; a page held only on disk is not looked up here. processPage treats
     * null from getBytes as a miss.
     */
    public CachedBytes getEntry(PagePosition page) {

        // Try memory cache
        synchronized (lock) {
            return ramCache.getBytes(page);
        }
    }

    public void resume() {
        setPaused(false);
    }

    /**
     * The worker and ImageDownloadTask compare batches by reference, so any new object counts as a
     * change, even one holding the same pages.
     */
    public void setBatch(BatchQueue batch) {
        synchronized (lock) {
            this.batch = batch;
            AppLog.logWarning(LogCategory.Downloader, "New batch: " + batch);
            lock.notifyAll();
        }
    }

    public void setListener(CacheListener listener) {
        ramCache.setListener(listener);
    }

    public void pause() {
        setPaused(true);
    }

    public int getMargin() {
        synchronized (lock) {
            return margin;
        }
    }

    /**
     * The RAM cache is cleared and the disk cache list saved before the flag is set. The thread
     * reads stopped at the top of its outer loop, while it waits for a batch and while it is paused.
     */
    public void stop() {
        ramCache.clear();
        diskCache.saveStoreList();
        synchronized (lock) {
            stopped = true;
            lock.notify();
        }
    }

    public String getCacheSummary() {
        return ramCache.dump();
    }

    /**
     * The set is returned under lock; createBatch copies it into a list before sorting.
     */
    public Set<PagePosition> getCachedPages() {
        AppLog.logWarning(LogCategory.Downloader, "Downloader cache report: " +
                ramCache.dump());
        synchronized (lock) {
            return ramCache.getKeys();
        }
    }

    /**
     * Java monitors are reentrant, so the getCachedPages call inside this block takes lock again
     * without blocking.
     */
    public BatchQueue createBatch() {

        AppLog.logWarning(LogCategory.Decoder, "Downloader is creating a batch using " + activity.currentStripId + " as pivot");

        SectionList sectionList = activity.getSelectedComic();
        PagePosition pivot = activity.currentStripId;

        synchronized (lock) {
            List<PagePosition> list = new ArrayList<PagePosition>(getCachedPages());
            // The list runs nearest first from the activity's current strip; on equal distance,
            // the page before the pivot comes first.
            Collections.sort(list, new PivotDistanceComparator(this, sectionList, pivot));

            BatchQueue batchq = new BatchQueue(list, true);
            AppLog.logWarning(
                    LogCategory.Downloader, "Created decoder batch: " + batchq);
            return batchq;
        }
    }
}
