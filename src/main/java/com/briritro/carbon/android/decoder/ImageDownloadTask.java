/*
 * Downloads one page image as a Cacheable whose size is the Content-Length read earlier by
 * Downloader.processPage. store reads the body in 2 KB chunks into memory, waits out pauses and
 * reports progress after each chunk. It stops early when the downloader's batch is replaced by one
 * that no longer leads with this page. Only a complete download fills the shared entry, is written
 * to the disk cache and updates the downloader's size counters and margin. The interrupted holder
 * is the same object processPage reads to decide whether to store the entry.
 */
package com.briritro.carbon.android.decoder;

import com.briritro.common.lang.AtomicValue;
import com.briritro.carbon.android.cache.CachedBytes;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.Cacheable;
import com.briritro.carbon.android.cache2.FileExtensions;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.model.PagePosition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class ImageDownloadTask implements Cacheable {

    final Downloader downloader;
    private final AtomicValue<CachedBytes> entry;
    private final PagePosition page;
    private final URL url;
    private final BatchQueue batch;
    private final AtomicValue<Boolean> interrupted;
    private final AtomicValue<String> imageName;
    private final AtomicValue<String> imageUrl;

    ImageDownloadTask(Downloader downloader, AtomicValue<CachedBytes> entry,
                      PagePosition page, URL url, BatchQueue batch, AtomicValue<Boolean> interrupted,
                      AtomicValue<String> imageName, AtomicValue<String> imageUrl) {
        this.downloader = downloader;
        this.entry = entry;
        this.page = page;
        this.url = url;
        this.batch = batch;
        this.interrupted = interrupted;
        this.imageName = imageName;
        this.imageUrl = imageUrl;
    }

    @Override
    public long getSize() {
        // This is the header value from HttpURLConnection, which is -1 when Content-Length was
        // absent.
        return entry.get().encodedSize;
    }

    @Override
    public void store() throws IOException {
        InputStream urlInputStream = null;
        AppLog.logWarning(LogCategory.Downloader,
                page + " downloading...");

        // The activity is told a download is starting; resetLoadingState in the finally block runs
        // on every exit, including exceptions and interruption.
        downloader.activity.onStripDownloading(page);
        try {
            AppLog.logWarning(LogCategory.Downloader,
                    page + " opening stream...");
            urlInputStream = url.openStream();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] byteChunk = new byte[2048];
            int n;
            AppLog.logWarning(LogCategory.Downloader,
                    page + " reading from stream...");
            int totalBytes = 0;

            while ((n = urlInputStream.read(byteChunk, 0, byteChunk.length)) != -1) {

                downloader.waitWhilePaused();

                // Cache process interrupted if batch changed
                synchronized (downloader.lock) {

                    // A change interrupts only when the new batch is looping, is not exhausted,
                    // and its next page is not this one. A new batch that starts with this same
                    // page lets the download finish.
                    if (batch != downloader.batch &&
                            downloader.batch.isLooping() &&
                            !downloader.batch.isExhausted() &&
                            !downloader.batch.peekNext().
                                    equals(page)) {

                        interrupted.set(true);
                        AppLog.logWarning(LogCategory.Downloader,
                                page + " download interrupted!");
                    }
                }

                // Once set, the flag stays true: the chunk just read is dropped, the loop ends,
                // and nothing is stored.
                if (interrupted.get())
                    break;

                out.write(byteChunk, 0, n);
                totalBytes += n;

                AppLog.logInfo(LogCategory.Downloader,
                        "  Read "
                                + totalBytes
                                + " of " + entry.get().encodedSize);

                // The total is passed as null when encodedSize is not positive.
                Long contentLength = entry.get().encodedSize > 0 ? Long.valueOf(entry.get().encodedSize) : null;
                // For example, 1024 of 4096 bytes reports 0.25.
                downloader.reportProgress(page, (float) totalBytes / entry.get().encodedSize, contentLength);
            }

            out.flush();

            // Only store in files if loop broken due to full download
            if (!interrupted.get()) {
                byte[] downloadedBytes = out.toByteArray();
                entry.get().data = downloadedBytes;

                // imageName is null when the page had no label; the bytes then stay in RAM only.
                if (imageName.get() != null) {
                    try {
                        downloader.diskCache.store(imageName.get(),
                                downloadedBytes);

                    } catch (IOException ex) {
                        AppLog.logWarning(LogCategory.Downloader,
                                page + " IOException while storing in imageCache: " + ex.getMessage());
                    }

                } else {
                    AppLog.logDebug
                            (LogCategory.Downloader,
                                    page + " couldn't store image in imageCache because relative image URL is null");
                }

                // File extension taken from the image URL
                entry.get().extension = FileExtensions.getFileExtension(imageUrl.get());
                if (entry.get().extension == null)
                    entry.get().extension = ".png"; // Last resort default extension

                // Update cached count and total Kb used
                synchronized (downloader.lock) {
                    // Integer division, so a 1536-byte image adds 1 to totalKb. updateMargin takes
                    // lock again, which the reentrant monitor allows.
                    downloader.totalKb += (entry.get().data.length / 1024);
                    downloader.cachedCount++;
                    downloader.updateMargin();
                }
            }
        } finally {
            if (urlInputStream != null) {
                try {
                    urlInputStream.close();
                } catch (IOException ex) {
                    AppLog.logDebug
                            (LogCategory.Downloader,
                                    page + " exception while closing urlInputStream: " + ex.getMessage());
                }
            }

            downloader.activity.resetLoadingState();
        }
    }
}
