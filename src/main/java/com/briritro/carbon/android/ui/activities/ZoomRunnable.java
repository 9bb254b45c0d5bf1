package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.cache2.ViewAnimations;

class ZoomRunnable implements Runnable {
    final ComicActivity comicActivity;

    @Override
    public void run()
    {
        // The bar is scaled by progress and shifted left by half the width it loses. For example,
        // progress 0.8 and width 1000 give a shift of -100.
        ViewAnimations.scaleTo(comicActivity.getDownloadProgressBar(), progress);
        ViewAnimations.translateX(
            comicActivity.getDownloadProgressBar(), -((1.0F - progress) / 2.0F) * comicActivity.getDownloadProgressBar().getWidth()
        );
    }

    ZoomRunnable(ComicActivity comicactivity, float value)
    {
        comicActivity = comicactivity;
        progress = value;
    }

    private final float progress;
}
