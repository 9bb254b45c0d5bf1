package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.model.PagePosition;

/**
 * When run, the book view shows the decoded image of the given page position.
 */
class SavePositionRunnable implements Runnable {
    final ComicActivity comicActivity;

    @Override
    public void run()
    {
        comicActivity.bookView.assignImageToPage(decodedPage);
    }

    SavePositionRunnable(ComicActivity comicactivity, PagePosition pageposition)
    {
        comicActivity = comicactivity;
        decodedPage = pageposition;
    }

    private final PagePosition decodedPage;
}
