/*
 * Opens a user feedback message dialog on the preference activity when the settings entry is
 * clicked. Returning true tells the preference framework the click was handled.
 */
package com.briritro.carbon.android.ui.activities;

import android.preference.Preference;
import android.preference.PreferenceActivity;

class FeedbackClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    final PreferenceActivity prefActivity;

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        com.briritro.android.util.Dialogs.showMessage("Carbon user feedback", "", prefActivity);
        return true;
    }

    FeedbackClickListener(SettingsActivity settingsactivity, PreferenceActivity preferenceactivity)
    {
        settingsActivity = settingsactivity;
        prefActivity = preferenceactivity;
    }
}
