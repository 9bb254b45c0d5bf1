/*
 * Forwards page navigator events to the comic activity: a refresh runs onPostSwap, and a page
 * change passes the new index to onPageSwapped.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.ui.views.PageNavigator;

class ComicViewCallback implements PageNavigator {
    final ComicActivity comicActivity;

    @Override
    public void onRefresh()
    {
        comicActivity.onPostSwap();
    }

    @Override
    public void onPageChanged(int i)
    {
        comicActivity.onPageSwapped(i);
    }

    ComicViewCallback(ComicActivity comicactivity)
    {
        comicActivity = comicactivity;
    }
}
