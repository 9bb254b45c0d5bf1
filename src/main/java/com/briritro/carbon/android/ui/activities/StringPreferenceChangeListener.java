/*
 * Passes the new string value of the predownload preference to
 * SettingsActivity.setPredownloadSummary, then returns true so the change is saved.
 */
package com.briritro.carbon.android.ui.activities;

import android.preference.Preference;

class StringPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settingsActivity;

    @Override
    public boolean onPreferenceChange(Preference preference, Object o)
    {
        // The new value must arrive as a String; any other type throws ClassCastException here.
        String value = (String)o;
        settingsActivity.setPredownloadSummary(value);
        return true;
    }

    StringPreferenceChangeListener(SettingsActivity settingsactivity)
    {
        settingsActivity = settingsactivity;
    }
}
