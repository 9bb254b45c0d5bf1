/*
 * Copies the text of a StringBuilder into the debug overlay when run. The builder is converted
 * only at run time, so anything appended before then is included.
 */
package com.briritro.carbon.android.ui.activities;

class SetStatusTextRunnable implements Runnable {
    final ComicActivity comicActivity;

    @Override
    public void run()
    {
        comicActivity.debugOverlay.setText(statusBuilder.toString());
    }

    SetStatusTextRunnable(ComicActivity comicactivity, StringBuilder stringbuilder)
    {
        comicActivity = comicactivity;
        statusBuilder = stringbuilder;
    }

    private final StringBuilder statusBuilder;
}
