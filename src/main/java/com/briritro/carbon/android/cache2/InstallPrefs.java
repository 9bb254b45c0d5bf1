/*
 * Reads and writes install data, an app version and a timestamp, in the private preferences file
 * named by CarbonSettings.INSTALL_PREFS_NAME. The getters turn the -1 default into null so callers
 * can tell that nothing was saved yet. The save methods overwrite the stored value with the
 * current version or the current time.
 */
package com.briritro.carbon.android.cache2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.briritro.android.util.Dialogs;
import com.briritro.carbon.android.config.CarbonSettings;

import java.util.Date;
import java.util.Random;

public class InstallPrefs {
	
	public static Random random = new Random();

	public static SharedPreferences getPrefs(Activity activity) {
		
		return activity.getSharedPreferences(
						CarbonSettings.INSTALL_PREFS_NAME, 
						Context.MODE_PRIVATE);
	}
	
	public static Integer getStoredVersion(Activity activity) {
		
		// A stored -1 reads the same as no value and also comes back as null.
		int version = 
				getPrefs(activity).getInt(CarbonSettings.INSTALL_VERSION_KEY, -1);
		
		return 
				version == -1 ? null : version;
	}
	
	public static Long getStoredTimestamp(Activity activity) {
		
		long time = 
				getPrefs(activity).getLong(CarbonSettings.INSTALL_TIMESTAMP_KEY, -1);
		
		return 
				time == -1 ? null : time;
	}
	
	public static void saveVersion(Activity activity) {
		
		int version = 
				Dialogs.getCurrentVersion(activity);
		
		SharedPreferences preferences = getPrefs(activity);
		
		Editor editor = preferences.edit();
		
		editor.putInt(CarbonSettings.INSTALL_VERSION_KEY, version);
		editor.commit();
	}

	public static void saveTimestamp(Activity activity) {
		
		Date date = new Date();
		
		// Milliseconds since the epoch at the moment of the call.
		long installTimestamp = date.getTime();
		
		SharedPreferences preferences = getPrefs(activity);
		
		Editor editor = preferences.edit();
		
		editor.putLong(CarbonSettings.INSTALL_TIMESTAMP_KEY, installTimestamp);
		editor.commit();
	}
	
}
