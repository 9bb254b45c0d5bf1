package com.briritro.carbon.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;

import com.briritro.common.lang.AtomicValue;

/**
 * Cancelling the dialog closes the host activity and interrupts the thread held in
 * workerThread. A task checking that thread's interrupt flag then skips page selection.
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final ComicActivity comicActivity;

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        activity.finish();
        ((Thread)workerThread.get()).interrupt();
    }

    DownloadCancelListener(ComicActivity comicactivity, Activity hostActivity, AtomicValue atomicvalue)
    {
        comicActivity = comicactivity;
        activity = hostActivity;
        workerThread = atomicvalue;
    }

    private final Activity activity;
    private final AtomicValue workerThread;
}
