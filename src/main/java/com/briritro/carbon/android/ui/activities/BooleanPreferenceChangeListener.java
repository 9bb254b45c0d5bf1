/*
 * Updates the offline-mode summary in settings whenever the boolean preference is toggled, passing
 * the new value before the preference stores it.
 */
package com.briritro.carbon.android.ui.activities;

import android.preference.Preference;

class BooleanPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settingsActivity;

    @Override
    public boolean onPreferenceChange(Preference preference, Object o)
    {
        boolean flag = ((Boolean)o).booleanValue();
        settingsActivity.setOfflineModeSummary(flag);
        // Returning true lets the preference save the new value.
        return true;
    }

    BooleanPreferenceChangeListener(SettingsActivity settingsactivity)
    {
        settingsActivity = settingsactivity;
    }
}
