package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.ui.Refreshable;

/**
 * Refresh requests (the menu button) are forwarded to ComicActivity.openMenu.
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
