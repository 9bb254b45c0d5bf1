package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.cache2.ViewAnimations;

class ZoomRunnable implements Runnable {
    final ComicActivity comicActivity;

    @Override
    public void run()
    {
        // The page is scaled by offset and shifted left by half the width it loses. For example,
        // offset 0.8 and width 1000 give a shift of -100.
        ViewAnimations.scaleTo(comicActivity.getDownloadProgressBar(), offset);
        ViewAnimations.translateX(
            comicActivity.getDownloadProgressBar(), -((1.0F - offset) / 2.0F) * (float)comicActivity.getDownloadProgressBar().getWidth()
        );
    }

    ZoomRunnable(ComicActivity comicactivity, float value)
    {
        comicActivity = comicactivity;
        offset = value;
    }

    private final float offset;
}
