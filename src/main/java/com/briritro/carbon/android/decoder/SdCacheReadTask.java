/*
 * Loads one page image from the disk cache as a Cacheable whose size is the file length found by
 * processPage. On success it replaces the shared entry with a new CachedBytes holding the bytes,
 * the extension taken from the cache key and the real byte count, and processPage then stores that
 * new object. If load throws or returns null, the exception is dropped and the empty entry from
 * processPage is kept with null data, so a later call fetches the page again.
 */
package com.briritro.carbon.android.decoder;

import com.briritro.common.lang.AtomicValue;
import com.briritro.carbon.android.cache.CachedBytes;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.Cacheable;
import com.briritro.carbon.android.cache2.FileExtensions;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.model.PagePosition;

class SdCacheReadTask implements Cacheable {

    final Downloader downloader;
    private final long size;
    private final PagePosition page;
    private final AtomicValue<CachedBytes> entry;
    private final AtomicValue<String> path;

    SdCacheReadTask(Downloader downloader, long size, PagePosition page,
                    AtomicValue<String> path, AtomicValue<CachedBytes> entry) {
        this.downloader = downloader;
        this.size = size;
        this.page = page;
        this.path = path;
        this.entry = entry;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void store() {
        byte[] bytes = null;
        try {
            AppLog.logWarning(LogCategory.Downloader,
                    page + " reading from SD cache");

            bytes = downloader.diskCache.load(path.get());
        } catch (Exception ex) {
        }

        if (bytes != null) {
            entry.set(new CachedBytes());
            entry.get().data = bytes;

            // File extension taken from the cached path
            entry.get().extension = FileExtensions.getFileExtension(path.get());

            // Here encodedSize is the real byte count, not a header value.
            entry.get().encodedSize = bytes.length;
        }
    }
}
