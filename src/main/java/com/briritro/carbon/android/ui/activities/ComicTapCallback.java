/*
 * When its completion callback fires, switches the comic activity's touch handling through
 * toggleTouchEnabled.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.ui.Callback;

class ComicTapCallback implements Callback {
    final ComicActivity comicActivity;

    @Override
    public void onDone()
    {
        comicActivity.toggleTouchEnabled();
    }

    ComicTapCallback(ComicActivity comicactivity)
    {
        comicActivity = comicactivity;
    }
}
