/*
 * Sets the comic activity's download status text view to a given string. It changes a view, so it
 * must run on the UI thread.
 */
package com.briritro.carbon.android.ui.activities;

import android.widget.TextView;

import com.briritro.carbon.R;

class DownloadStatusRunnable implements Runnable {
    final ComicActivity comicActivity;

    @Override
    public void run()
    {
        ((TextView)comicActivity.findViewById(R.id.text_download_status)).setText(statusText);
    }

    DownloadStatusRunnable(ComicActivity comicactivity, String text)
    {
        comicActivity = comicactivity;
        statusText = text;
    }

    private final String statusText;
}
