package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.model.PagePosition;

/**
 * When run, saves the given page position through the activity's page navigator.
 */
class SavePositionRunnable implements Runnable {
    final ComicActivity comicActivity;

    @Override
    public void run()
    {
        comicActivity.bookView.assignImageToPage(startPage);
    }

    SavePositionRunnable(ComicActivity comicactivity, PagePosition pageposition)
    {
        comicActivity = comicactivity;
        startPage = pageposition;
    }

    private final PagePosition startPage;
}
