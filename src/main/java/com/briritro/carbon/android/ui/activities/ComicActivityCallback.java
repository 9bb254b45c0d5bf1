/*
 * Listens for cache changes and refreshes the comic activity's debug overlay each time the cache
 * reports one.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.cache2.CacheListener;

class ComicActivityCallback implements CacheListener {
    final ComicActivity comicActivity;

    @Override
    public void onChanged()
    {
        comicActivity.updateDebugOverlay();
    }

    ComicActivityCallback(ComicActivity comicactivity)
    {
        comicActivity = comicactivity;
    }
}
