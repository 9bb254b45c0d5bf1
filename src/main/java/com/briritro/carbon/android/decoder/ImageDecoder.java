/*
 * Runs page decoding on a background thread that is started when the object is constructed.
 * Callers hand over work with setBatch. The thread passes each batch to decodeBatch, which takes
 * pages one at a time, checks the bitmap cache, downloads bytes through downloadPage, measures the
 * image, tests it against pixel, cache and memory limits, then decodes, adjusts and stores the
 * result before calling onPageDone. The fields batch, running and stopRequested, and every cache
 * access, are guarded by lock. pause and resume flip running, and awaitResume blocks on it between
 * pages. stop clears the cache and sets the flag that ends the thread loop.
 */
package com.briritro.carbon.android.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briritro.common.lang.AtomicValue;
import com.briritro.common.format.SizeFormatter;
import com.briritro.carbon.android.cache.BitmapCache;
import com.briritro.carbon.android.cache.BitmapLoadStatus;
import com.briritro.carbon.android.cache.CachedBitmap;
import com.briritro.carbon.android.cache.CachedBytes;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.CacheException;
import com.briritro.carbon.android.cache2.CacheListener;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.ui.activities.ComicActivity;
import com.briritro.carbon.model.PagePosition;

import java.util.HashSet;
import java.util.Set;

public abstract class ImageDecoder {
    
    /**
     * The current batch, replaced by setBatch and compared by identity in decodeBatch to detect a
     * switch. The decoder thread waits while it is null or empty.
     */
    BatchQueue batch;
    
    /**
     * False while paused; awaitResume blocks until it is true again or a stop is requested.
     */
    private boolean running = true;
    
    /**
     * Single monitor for the batch, pause and stop state and the cache. Every wait and notify in
     * this package uses it.
     */
    Object lock = new Object();
    
    /**
     * Set only by stop. It is read under lock by the thread loop and by awaitResume.
     */
    boolean stopRequested = false;
    
    /**
     * An ImageCache that sends canRecycle back to this decoder's abstract canRecycle.
     */
    private BitmapCache cache;
    
    public ImageDecoder(long maxSize) {
        this.cache = new ImageCache(this, maxSize);
        // The thread starts here, so it is already waiting for a batch when construction returns.
        startThread();
    }
    
    private void setRunning(boolean running) {
        synchronized(lock) {
            this.running = running;
            // notifyAll wakes both a thread blocked in awaitResume and the decoder thread waiting
            // for a batch.
            lock.notifyAll();
        }
    }
    
    /**
     * Blocks while paused, until resumed or stopped. Interrupts are logged and the wait continues.
     */
    final void awaitResume() {
        synchronized(lock) {
            // stopRequested also ends the wait, so a stop issued while paused does not leave the
            // thread blocked.
            while(!running && !stopRequested) {
                try {
                    lock.wait();
                }
                catch(InterruptedException ex) {
                    AppLog.logDebug(LogCategory.Downloader, "InterruptedException while waiting for thread resume");
                }
            }
        }
    }
    
    /**
     * Works through one batch until it is empty, is replaced by setBatch, or is interrupted
     * because the new batch starts with another page. Each page ends in the cache as a bitmap or a
     * failure status, and onPageDone is called for it, unless the page is abandoned by an
     * interrupt.
     */
    void decodeBatch(BatchQueue batch) {
        
        // Pages that were found or stored during this call. They are the only pages pinned when a
        // mark-and-sweep frees space.
        Set<PagePosition> markedImageIds = new HashSet<PagePosition>();
        
        while(true) {
            
            PagePosition pagePosition;
            
            // The switch check, the empty check and takeNext share one lock so setBatch cannot
            // replace the batch between checking and taking.
            synchronized(lock) {
                // Batch switched?
                if(batch != this.batch) {
                    break;
                }
                // Batch finished?
                if(batch.isEmpty()) {
                    break;
                }
                // Take next image in sequence
                pagePosition = batch.takeNext();
            }
            AtomicValue<Boolean> interruptByUserDemand = new AtomicValue<Boolean>(false);
            synchronized(lock) {
                // Batch switched to one that starts with another page?
                boolean batchChanged = (batch != this.batch);
                if(batchChanged && !this.batch.isExhausted()) {
                    PagePosition nextPagePosition = this.batch.peekNext();
                    if(!nextPagePosition.equals(pagePosition)) {
                        // Abort current dowload
                        interruptByUserDemand.set(true);
                        AppLog.logWarning(LogCategory.Decoder, "  Download interrupted!");
                    }
                }
            }
            if(interruptByUserDemand.get()) {
                break;
            }
            // Pausing therefore takes effect between pages, before the cache is checked.
            awaitResume();
            
            // Check cache
            AppLog.warnAt(LogCategory.Decoder, 0, "#" + pagePosition + " - Checking...");
            // A page counts as done if it holds a bitmap that has not been recycled, or a stored
            // failure with one of the four statuses below. Any other stored failure, such as lack
            // of free space, is downloaded again.
            boolean foundInCache = false;
            // Is it here?
            synchronized(lock) {
                CachedBitmap cachedBitmap = cache.getBitmap(pagePosition);
                AppLog.logAt(LogCategory.Decoder, 1, "cachedBitmap != null: " + (cachedBitmap != null));
                if(cachedBitmap != null) {
                    AppLog.logAt(LogCategory.Decoder, 1, "cachedBitmap.bitmap != null: " + (cachedBitmap.bitmap != null));
                    if(cachedBitmap.bitmap != null) {
                        AppLog.logAt(LogCategory.Decoder, 1, "cachedBitmap.bitmap.isRecycled(): " + cachedBitmap.bitmap.isRecycled());
                        if(!cachedBitmap.bitmap.isRecycled()) {
                            foundInCache = true;
                        }
                    }
                    else {
                        AppLog.logAt(LogCategory.Decoder, 1, "cachedBitmap.failureReason: " + cachedBitmap.status);
                        switch(cachedBitmap.status) {
                            case ImageUrlNullForUnknownReason:
                            case TooManyPixelsOnOneSide:
                            case TooBigForCache:
                            case StripException:
                                foundInCache = true;
                                break;
                        }
                    }
                }
            }
            AppLog.logAt(LogCategory.Decoder, 1, "foundInCache: " + foundInCache);
            if(foundInCache) {
                AppLog.logAt(LogCategory.Decoder, 1, "markedImageIds.add(" + pagePosition + ")");
                // Marking keeps this page pinned if a later page in this batch triggers a sweep.
                markedImageIds.add(pagePosition);
            }
            
            // Bitmap not in cache?
            if(!foundInCache) {
                
                // Attempt 0 always runs. Attempt 1 runs only if attempt 0 asked for a
                // mark-and-sweep. The counter is incremented inside the log call below, so that
                // call cannot be removed without moving the increment.
                int attempt = 0;
                boolean markAndSweepAndTryAgain = false;
                
                while((attempt == 0) || ((attempt == 1) && markAndSweepAndTryAgain)) {
                    AppLog.logAt(LogCategory.Decoder, 1, "attempt: " + attempt++);
                    
                    AppLog.warnAt(LogCategory.Decoder, 2, "markAndSweepAndTryAgain: " + markAndSweepAndTryAgain);
                    // Only on the second attempt: pin the marked pages, sweep the rest, and retry
                    // only if space was actually freed.
                    if(markAndSweepAndTryAgain) {
                        AppLog.logAt(LogCategory.Decoder, 2, "Starting mark-and-sweep...");
                        // Only the marked pages are pinned, so the sweep removes every other page.
                        // It is done under lock, like every other cache access.
                        synchronized(lock) {
                            cache.unpinAll();
                            for(PagePosition pp : markedImageIds) {
                                cache.pin(pp);
                            }
                            // The second attempt goes ahead only if the sweep removed something.
                            markAndSweepAndTryAgain = cache.sweep();
                        }
                        AppLog.logAt(LogCategory.Decoder, 2, "Mark-and-sweep complete!");
                        AppLog.logAt(LogCategory.Decoder, 2, "Elements have been removed: " + markAndSweepAndTryAgain);
                        // Nothing has been removed. Therefore, there is no point try do download again
                        if(!markAndSweepAndTryAgain) {
                            // In this case nothing is stored for the page, not even the failure
                            // status from the first attempt.
                            AppLog.logAt(LogCategory.Decoder, 2, "No elements have been removed. Aborting second attempt...");
                            break;
                        }
                    }
                    // Reset so that the store decision below reflects only this attempt.
                    markAndSweepAndTryAgain = false;
                    
                    // Download compressed image
                    CachedBytes cachedByteArray = downloadPage(pagePosition);
                    
                    // byte array loaded?
                    if(cachedByteArray == null) {
                        AppLog.errorAt(LogCategory.Decoder, 2, "#" + pagePosition + " - cachedByteArray == null");
                        continue;
                    }
                    
                    // Prepare cache entry
                    CachedBitmap cachedBitmap = new CachedBitmap();
                    
                    // No data, so the download failure is copied into the bitmap status. A generic
                    // download failure becomes UnknownFailureAtDownloadTime. A status not listed
                    // leaves the status as CachedBitmap set it.
                    if(cachedByteArray.data == null) {
                        switch(cachedByteArray.status) {
                            case IoExceptionAtDownloadTime:
                                cachedBitmap.status = BitmapLoadStatus.IoExceptionAtDownloadTime;
                                break;
                            case TooBigForCache:
                                cachedBitmap.status = BitmapLoadStatus.TooBigForCache;
                                break;
                            case TooBigForCurrentFreeSpaceInCache:
                                cachedBitmap.status = BitmapLoadStatus.TooBigForCurrentFreeSpaceInCache;
                                break;
                            case TooBigForCurrentFreeSpaceInMemory:
                                cachedBitmap.status = BitmapLoadStatus.TooBigForCurrentFreeSpaceInMemory;
                                break;
                            case OutOfMemoryErrorAtDownloadTime:
                                cachedBitmap.status = BitmapLoadStatus.OutOfMemoryErrorAtDownloadTime;
                                break;
                            case StripException:
                                cachedBitmap.status = BitmapLoadStatus.StripException;
                                break;
                            case ImageUrlNullForUnknownReason:
                                cachedBitmap.status = BitmapLoadStatus.ImageUrlNullForUnknownReason;
                                break;
                            case UnknownOrNotApplicable:
                                cachedBitmap.status = BitmapLoadStatus.UnknownFailureAtDownloadTime;
                                break;
                            case OfflineMode:
                                cachedBitmap.status = BitmapLoadStatus.OfflineMode;
                                break;
                        }
                    }
                    else {
                        // Bitmap extraction
                        try {
                            
                            byte[] data = cachedByteArray.data;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, BitmapFactory reads only the dimensions
                            // into options and allocates no pixels, so the size checks below cost
                            // little memory.
                            options.inJustDecodeBounds = true;
                            AppLog.logAt(LogCategory.Decoder, 2, "#" + pagePosition + " - Extracting bitmap information...");
                            BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            
                            cachedBitmap.width = options.outWidth;
                            cachedBitmap.height = options.outHeight;
                            // Estimates 4 bytes per pixel. For example, 1000x1500 gives 6,000,000
                            // bytes.
                            cachedBitmap.sizeInBytes = options.outWidth * 4 * options.outHeight;
                            AppLog.logAt(LogCategory.Decoder, 2, "#" + pagePosition + " - " + cachedBitmap.width + "x" + cachedBitmap.height + "px, "
                                    + SizeFormatter.format(cachedBitmap.sizeInBytes));
                            
                            // Check in terms of pixels
                            if(cachedBitmap.status == BitmapLoadStatus.UnknownOrNotApplicable) {
                                // Is it worth decoding (exceeding pixels)?
                                int dominantDimension = Math.max(cachedBitmap.width, cachedBitmap.height);
                                // Example: a maximum of 2048 and a 4096-pixel dominant side give
                                // 0.5, which is rejected if minScaleFactor is larger.
                                float scaleFactor = (float)CarbonSettings.config.getMaxBitmapSize().intValue() / dominantDimension;
                                if(scaleFactor < CarbonSettings.config.minScaleFactor) {
                                    AppLog.logWarning(LogCategory.Decoder, "#" + pagePosition + " - Bitmap has too many pixels");
                                    cachedBitmap.status = BitmapLoadStatus.TooManyPixelsOnOneSide;
                                }
                            }
                            
                            // Check in terms of cache size
                            if(cachedBitmap.status == BitmapLoadStatus.UnknownOrNotApplicable) {
                                // Make sure it can fit into cache at all
                                if(cachedBitmap.sizeInBytes > cache.getMaxSize()) {
                                    AppLog.logWarning(LogCategory.Decoder,
                                            "#" + pagePosition + " - Bitmap too big (" + SizeFormatter.format(cachedBitmap.sizeInBytes) +
                                            " for cache size (" + SizeFormatter.format(cache.getMaxSize()) + ")");
                                    cachedBitmap.status = BitmapLoadStatus.TooBigForCache;
                                }
                            }
                            
                            // Check in terms of current free space in cache
                            if(cachedBitmap.status == BitmapLoadStatus.UnknownOrNotApplicable) {
                                long freeSpace;
                                synchronized(lock) {
                                    freeSpace = cache.getFreeSpace();
                                    AppLog.logInfo(LogCategory.Decoder, "#" + pagePosition + " - Free space in cache: " + SizeFormatter.format(freeSpace));
                                }
                                // Unlike the total-size check, this one can succeed after a sweep,
                                // so a second attempt is requested.
                                if(cachedBitmap.sizeInBytes > freeSpace) {
                                    AppLog.logWarning(LogCategory.Decoder,
                                            "#" + pagePosition + " - Bitmap too big (" + SizeFormatter.format(cachedBitmap.sizeInBytes) +
                                            " for current free space in cache (" + SizeFormatter.format(freeSpace) + ")");
                                    cachedBitmap.status = BitmapLoadStatus.TooBigForCurrentFreeSpaceInCache;
                                    markAndSweepAndTryAgain = true;
                                }
                            }
                            
                            // Check in terms of free space in memory
                            if(cachedBitmap.status == BitmapLoadStatus.UnknownOrNotApplicable) {
                                // The subclass supplies this figure, which is compared in bytes
                                // with the same 4-bytes-per-pixel estimate.
                                long freeSpace = getFreeMemory();
                                AppLog.logInfo(LogCategory.Decoder, "#" + pagePosition + " - Free space in memory: " + SizeFormatter.format(freeSpace));
                                if(cachedBitmap.sizeInBytes > freeSpace) {
                                    AppLog.logWarning(LogCategory.Decoder,
                                            "#" + pagePosition + " - Bitmap too big (" + SizeFormatter.format(cachedBitmap.sizeInBytes) +
                                            " for current free space in memory (" + SizeFormatter.format(freeSpace) + ")");
                                    cachedBitmap.status = BitmapLoadStatus.TooBigForCurrentFreeSpaceInMemory;
                                    markAndSweepAndTryAgain = true;
                                }
                            }
                            
                            // All checks passed, start decoding...
                            if(cachedBitmap.status == BitmapLoadStatus.UnknownOrNotApplicable) {
                                AppLog.logInfo(LogCategory.Decoder, "#" + pagePosition + " - All checks passed, starting decoding #" + pagePosition + "...");
                                // The full decode returns null when the data cannot be decoded,
                                // which is handled as DecodingFailure below.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(cachedByteArray.data, 0, cachedByteArray.data.length);
                                AppLog.logInfo(LogCategory.Decoder, "#" + pagePosition + " - Decoding completed!");
                                
                                if(bitmap != null) {
                                    // Adjust bitmap, obtaining the applied scale factor
                                    AppLog.logInfo(LogCategory.Decoder, "#" + pagePosition + " - Adjusting bitmap...");
                                    AtomicValue<Float> scaleFactor = new AtomicValue<Float>(0f);
                                    // adjustBitmap returns the adjusted bitmap and reports the
                                    // scale it applied through the AtomicValue, which is stored
                                    // with the entry.
                                    Bitmap adjustedBitmap = ComicActivity.adjustBitmap(bitmap, scaleFactor);
                                    AppLog.logInfo(LogCategory.Decoder, "#" + pagePosition + " - Bitmap adjustment complete! Scale factor: " + scaleFactor.get());
                                    cachedBitmap.scale = scaleFactor.get();
                                    cachedBitmap.bitmap = adjustedBitmap;
                                }
                                // Decoding failure
                                else {
                                    cachedBitmap.status = BitmapLoadStatus.DecodingFailure;
                                }
                            }
                        }
                        catch(OutOfMemoryError ex) {
                            AppLog.logDebug(LogCategory.Decoder, "#" + pagePosition + " - OutOfMemoryError");
                            cachedBitmap.status = BitmapLoadStatus.OutOfMemoryErrorAtDecodingTime;
                            // attempt has already been incremented, so it is 1 during the first
                            // attempt and 2 during the second. An OutOfMemoryError therefore
                            // triggers a sweep and retry only once; on the second attempt the
                            // error status is stored.
                            markAndSweepAndTryAgain = (attempt == 1);
                        }
                    }
                    
                    // Store
                    if(!markAndSweepAndTryAgain) {
                        synchronized(lock) {
                            AppLog.logInfo(LogCategory.Decoder, "#" + pagePosition + " - Putting in bitmapCache...");
                            try {
                                // On CacheException nothing is stored and the page is not marked,
                                // so a later sweep in this batch may remove it.
                                cache.putBitmap(pagePosition, cachedBitmap);
                                markedImageIds.add(pagePosition);
                            }
                            catch(CacheException ex) {
                                AppLog.logDebug(LogCategory.Decoder, "#" + pagePosition + " - Too big for cache");
                            }
                        }
                    }
                }
            }
            
            // Reached after a cache hit, a store, a skipped store or a null download. Only an
            // interrupt skips it.
            onPageDone(pagePosition);
        }
    }
    
    public CachedBitmap getCachedBitmap(PagePosition pagePosition) {
        // Reads share the lock with the decoder thread's writes and sweeps.
        synchronized(lock) {
            return cache.getBitmap(pagePosition);
        }
    }
    
    /**
     * The thread runs DecoderThread, which waits for a batch, checks stopRequested, and calls
     * decodeBatch in a loop.
     */
    private void startThread() {
        new Thread(
            new DecoderThread(this),
            "Decoder thread").start();
    }
    
    public void pause() {
        setRunning(false);
    }
    
    public void resume() {
        setRunning(true);
    }
    
    public String getCacheInfo() {
        return cache.dump();
    }
    
    /**
     * May return null, which makes decodeBatch store nothing for the page. Returned data is null
     * on failure, and the status then explains why.
     */
    public abstract CachedBytes downloadPage(PagePosition pagePosition);
    
    /**
     * Called on the decoder thread, outside the lock, once per finished page.
     */
    public abstract void onPageDone(PagePosition pagePosition);
    
    public abstract boolean canRecycle(Bitmap bitmap);

    /**
     * Bytes of memory available for a new bitmap, compared with width times height times 4.
     */
    public abstract long getFreeMemory();
    
    /**
     * Clears the cache and wakes the decoder thread so it can see stopRequested.
     */
    public void stop() {
        // The thread exits when it next checks the flag, either while waiting for a batch or
        // before starting one. decodeBatch does not check it, so a batch in progress continues
        // until it empties or is replaced.
        synchronized(lock) {
            cache.clear();
            // Make the decoder thread exit its loop
            stopRequested = true;
            // Jump out from waiting state
            lock.notify();
        }
    }

    public void setBatch(BatchQueue batchQueue) {
        synchronized(lock) {
            // A decodeBatch in progress sees the new object at its next identity check and may
            // abandon the page it has just taken.
            this.batch = batchQueue;
            AppLog.logWarning(LogCategory.Decoder, "New batch: " + batchQueue);
            lock.notifyAll();
        }
    }

    public void addCacheListener(CacheListener listener) {
        cache.setListener(listener);
    }
}
