package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.ui.Refreshable;

/**
 * Refresh requests are forwarded to ComicActivity.reload.
 */
class ComicRetryCallback implements Refreshable {
    final ComicActivity comicActivity;

    @Override
    public void refresh()
    {
        comicActivity.openMenu();
    }

    ComicRetryCallback(ComicActivity comicactivity)
    {
        comicActivity = comicactivity;
    }
}
