package com.briritro.carbon.android.config;

import android.graphics.Color;

import com.briritro.carbon.model.Environment2;

public class CarbonSettings {

	/**
	 * These are static mutable fields, shared by the whole process.
	 */
	public static String systemName = "system";
	public static String oldVersionKey = "old_carbon_version";
	public static String lastGpmTimestampKey = "last_gpm_timestamp";
	public static String developerEmail = "developer@mail.example";
	public static String developerAccount = "app.developer";
	public static Environment2 environment = Environment2.DEV;
	public static int accentColor = Color.parseColor("#3399ff");
	public static String storeUrl = "https://play.google.com/store/apps/details?id=com.example.carbon";
	public static boolean optionEnabled = false;
	public static boolean useCacheWithAccount = false;
	public static CarbonConfig config = new CarbonConfig();

	/**
	 * Read lazily by CarbonConfig.getMaxThumbnailSize.
	 */
	static int getBufferSize() {
		return 2048;
	}

}
