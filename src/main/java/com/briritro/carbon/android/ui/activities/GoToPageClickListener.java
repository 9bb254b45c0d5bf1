/*
 * Reads a strip number typed into a dialog's text field and opens that strip with a position whose
 * second value is 0. Input that is not an integer gives a toast instead.
 */
package com.briritro.carbon.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.briritro.android.util.Dialogs;
import com.briritro.carbon.model.PagePosition;

class GoToPageClickListener implements DialogInterface.OnClickListener {
    final ComicActivity comicActivity;

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The field is read when the button is pressed, so the text at click time is used.
        String text = stripInput.getText().toString();
        try
        {
            // The input is a 1-based strip number and the position is 0-based, so entering 5 opens
            // index 4.
            int stripNumber = Integer.parseInt(text);
            comicActivity.openStrip(new PagePosition(stripNumber - 1, 0));
        }
        catch (NumberFormatException numberformatexception)
        {
            // Blank text, non-digit characters and values outside the int range all end here, and
            // no strip is opened.
            Dialogs.showToast("Invalid number", activity);
        }
    }

    GoToPageClickListener(ComicActivity comicactivity, EditText edittext, Activity hostActivity)
    {
        comicActivity = comicactivity;
        stripInput = edittext;
        activity = hostActivity;
    }

    private final Activity activity;
    private final EditText stripInput;
}
