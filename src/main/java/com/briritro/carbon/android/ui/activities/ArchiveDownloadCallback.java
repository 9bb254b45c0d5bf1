/*
 * Takes a downloaded archive, hands it to other code through a shared AtomicValue, then saves the
 * holder's raw JSON to a file path. If the write fails, a toast is posted through the comic
 * activity.
 */
package com.briritro.carbon.android.ui.activities;

import java.io.IOException;

import com.briritro.carbon.android.holder.ValueHolder;
import com.briritro.carbon.model.ExpiringArchive;
import com.briritro.common.callback.ResultCallback;
import com.briritro.common.lang.AtomicValue;
import com.briritro.io.FileIO;

/**
 * Handles a finished download: the archive is published to the shared value, then the holder's
 * JSON text is written with UTF-8 encoding.
 */
class ArchiveDownloadCallback implements ResultCallback<ValueHolder<ExpiringArchive>> {
    final ComicActivity comicActivity;

    @Override
    public void onResult(ValueHolder<ExpiringArchive> valueholder)
    {
        ExpiringArchive expiringarchive = valueholder.value;
        // The archive is set before the write, so a failed save still leaves the archive in memory
        // for readers of the shared value.
        archiveSupplier.set(expiringarchive);
        try
        {
            FileIO.write(archivePath, valueholder.json, "UTF-8");
        }
        catch (IOException ioexception)
        {
            // The IOException is not rethrown; it becomes a StoreFailedRunnable handed to
            // runIfAlive, and onResult returns normally.
            comicActivity.runIfAlive(new StoreFailedRunnable(this, activity));
        }
    }

    ArchiveDownloadCallback(ComicActivity comicactivity, AtomicValue atomicvalue, String name, 
            CarbonActivity carbonactivity)
    {
        comicActivity = comicactivity;
        archiveSupplier = atomicvalue;
        archivePath = name;
        activity = carbonactivity;
    }

    private final CarbonActivity activity;
    private final String archivePath;
    /**
     * Other code reads the current archive from this shared holder; each result replaces its
     * value.
     */
    private final AtomicValue archiveSupplier;
}
