/*
 * Passes the new integer value of the cache size preference to SettingsActivity.setCacheSizeMb,
 * then returns true so the value is saved.
 */
package com.briritro.carbon.android.ui.activities;

import android.preference.Preference;

class IntPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settingsActivity;

    @Override
    public boolean onPreferenceChange(Preference preference, Object o)
    {
        // The new value must arrive as an Integer; any other type throws ClassCastException here.
        int i = ((Integer)o).intValue();
        settingsActivity.setCacheSizeMb(i);
        return true;
    }

    IntPreferenceChangeListener(SettingsActivity settingsactivity)
    {
        settingsActivity = settingsactivity;
    }
}
