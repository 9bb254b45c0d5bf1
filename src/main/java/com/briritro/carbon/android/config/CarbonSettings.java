/*
 * Keeps app-wide settings as public static fields: the shared CarbonConfig instance, preference
 * key names, contact and store strings, and an accent color parsed once when the class loads.
 */
package com.briritro.carbon.android.config;

import android.graphics.Color;

import com.briritro.carbon.model.Environment2;

public class CarbonSettings {

	public static String INSTALL_PREFS_NAME = "system";
	public static String INSTALL_VERSION_KEY = "old_carbon_version";
	public static String INSTALL_TIMESTAMP_KEY = "last_gpm_timestamp";
	public static String developerEmail = "developer@mail.example";
	public static String SPECIAL_ACCOUNT = "app.developer";
	public static Environment2 defaultPhase = Environment2.DEV;
	public static int accentColor = Color.parseColor("#3399ff");
	public static String updateUrl = "https://play.google.com/store/apps/details?id=com.example.carbon";
	public static boolean premiumOverride = false;
	/**
	 * CarbonConfig.isTrackingEnabled reads this only when a developer account is present.
	 */
	public static boolean trackingEnabled = false;
	public static CarbonConfig config = new CarbonConfig();

	/**
	 * Read lazily by CarbonConfig.getMaxBitmapSize.
	 */
	static int getMaxBitmapSize() {
		// Package-private, so only code in the config package calls it.
		return 2048;
	}

}
