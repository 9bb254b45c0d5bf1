/*
 * Gives FileSystemCache its disk image cache size through a raw Supplier. Each get call reads
 * AppPrefs again and returns the Long boxed as Object.
 */
package com.briritro.carbon.android.decoder;

import java.util.function.Supplier;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.ui.activities.ComicActivity;

class MemorySizeSupplier implements Supplier  {

    final Downloader downloader;

    private final ComicActivity activity;

    MemorySizeSupplier(Downloader downloader, ComicActivity activity) {
        this.downloader = downloader;
        this.activity = activity;
    }

    @Override
    public Object get(){
        return getImageCacheSize();
    }

    public Long getImageCacheSize(){
        return AppPrefs.getImageCacheSize(activity);
    }
}
