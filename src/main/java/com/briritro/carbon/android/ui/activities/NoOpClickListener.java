/*
 * Handles a dialog button click by doing nothing; any effect of pressing the button comes from the
 * dialog itself, not from this listener.
 */
package com.briritro.carbon.android.ui.activities;

import android.content.DialogInterface;

class NoOpClickListener
    implements android.content.DialogInterface.OnClickListener {
    final ComicActivity comicActivity;

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    NoOpClickListener(ComicActivity comicactivity)
    {
        comicActivity = comicactivity;
    }
}
