/*
 * Supplies the book view with what it draws. Bitmaps for page positions come from the activity's
 * image decoder, and the series is the comic currently selected in the activity.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.cache.CachedBitmap;
import com.briritro.carbon.android.ui.views.BookViewCallbacks;
import com.briritro.carbon.model.PagePosition;
import com.briritro.carbon.model.SectionList;

class ComicDataProvider implements BookViewCallbacks {
    final ComicActivity comicActivity;

    @Override
    public CachedBitmap getCachedBitmap(PagePosition pageposition)
    {
        return comicActivity.imageDecoder.getCachedBitmap(pageposition);
    }

    @Override
    public SectionList getSeries()
    {
        // Fetched on every call rather than kept here, so a change of selection is seen at once.
        return comicActivity.getSelectedComic();
    }

    ComicDataProvider(ComicActivity comicactivity)
    {
        comicActivity = comicactivity;
    }
}
