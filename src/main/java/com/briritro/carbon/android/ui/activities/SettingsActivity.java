/*
 * Shows the settings screen. It inflates the preference XML against the shared preferences named
 * by AppPrefs, looks up five preferences by their key strings, fills three summaries from the
 * values stored in AppPrefs, and then attaches click and change listeners. The package-private
 * setters each rewrite one summary from a new value.
 */
package com.briritro.carbon.android.ui.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.briritro.common.format.SizeFormatter;
import com.briritro.carbon.R;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.PredownloadMode;

public class SettingsActivity extends PreferenceActivity
{
	// fields -------------------------------------------------------------------------------------

	Preference contactPreference;
	Preference aboutPreference;
	Preference predownloadPreference;
	CheckBoxPreference offlineModePreference;
	Preference cacheSizePreference;

	// private methods ----------------------------------------------------------------------------

	private void initPreferences()
	{
		Resources r = getResources();
		contactPreference = findPreference(r.getString(R.string.settingKey_contactTheDeveloper));
		aboutPreference = findPreference(r.getString(R.string.settingKey_about));
		predownloadPreference = findPreference(r.getString(R.string.settingKey_predownloadMode));
		cacheSizePreference = findPreference(r.getString(R.string.settingKey_sdImageCacheSize));
		// The cast requires the offline-mode entry in the XML to be a CheckBoxPreference; any
		// other type throws ClassCastException here.
		offlineModePreference = (CheckBoxPreference) findPreference(r.getString(R.string.settingKey_offlineMode));
	}

	void setCacheSizeMb(int mb)
	{
		// Multiplying by 1024L makes the product a long, so large sizes do not wrap as int math
		// would. For example, 64 gives 67,108,864 bytes and 4096 gives 4,294,967,296, where int
		// math would give 0.
		setCacheSizeSummary(mb * 1024L * 1024L);
	}

	private void setCacheSizeSummary(long imageCacheSize)
	{
		cacheSizePreference.setSummary(SizeFormatter.format(imageCacheSize));
	}

	void setPredownloadSummary(String modeName)
	{
		predownloadPreference.setSummary(modeName);
	}

	void setOfflineModeSummary(boolean offlineMode)
	{
		String summary = offlineMode ? "Images will never be downloaded." :
			"Images will be downloaded when not available in cache.";
		offlineModePreference.setSummary(summary);
	}

	private void loadPreferenceValues()
	{
		PredownloadMode pm = AppPrefs.getPredownloadMode(this);
		long size = AppPrefs.getImageCacheSize(this);
		boolean offlineMode = AppPrefs.isOfflineMode(this);
		setPredownloadSummary(pm.getLabel());
		setCacheSizeSummary(size);
		setOfflineModeSummary(offlineMode);
	}

	// override -----------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Settings");
		// The name must be set before addPreferencesFromResource, so the inflated preferences are
		// bound to the AppPrefs store instead of the default one.
		getPreferenceManager().setSharedPreferencesName(AppPrefs.getSettingsPrefsName());
		addPreferencesFromResource(R.xml.preferences);
		// initPreferences must run before loadPreferenceValues and the listener setup, because
		// those steps use the fields it fills.
		initPreferences();
		loadPreferenceValues();
		offlineModePreference.setChecked(AppPrefs.isOfflineMode(this));

		// add handlers
		contactPreference.setOnPreferenceClickListener(
		new FeedbackClickListener(this, this));
		offlineModePreference.setOnPreferenceChangeListener(
		new BooleanPreferenceChangeListener(this));
		aboutPreference.setOnPreferenceClickListener(
		new AboutClickListener(this, this));
		predownloadPreference.setOnPreferenceChangeListener(
		new StringPreferenceChangeListener(this));
		cacheSizePreference.setOnPreferenceChangeListener(
		new IntPreferenceChangeListener(this));
	}
}
