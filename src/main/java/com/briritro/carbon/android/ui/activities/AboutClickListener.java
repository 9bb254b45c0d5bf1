/*
 * Shows the About dialog when its settings entry is clicked, building the body as HTML so the
 * version line renders in bold.
 */
package com.briritro.carbon.android.ui.activities;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;

class AboutClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    final PreferenceActivity prefActivity;

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // The version comes from Dialogs.getCurrentVersion on the preference activity, and
        // Html.fromHtml turns the markup into styled text before the message dialog shows it.
        com.briritro.android.util.Dialogs.showMessage(
            "About Carbon", Html.fromHtml("<b>Carbon v" + com.briritro.android.util.Dialogs.getCurrentVersion(prefActivity) + "</b><br>by Alex Sample<br>alex.sample@mail.example"), prefActivity
        );
        // Returning true marks the click as handled.
        return true;
    }

    AboutClickListener(SettingsActivity settingsactivity, PreferenceActivity preferenceactivity)
    {
        settingsActivity = settingsactivity;
        prefActivity = preferenceactivity;
    }
}
