/*
 * Derives in-memory cache sizes from the VM heap limit, capped by configured maxima, and reads
 * free system memory through ActivityManager.
 */
package com.briritro.carbon.android.cache2;

import android.app.ActivityManager;
import android.content.Context;

import com.briritro.carbon.android.config.CarbonSettings;

public class MemoryUtils
{
	public static long getMaxMemory(Context context) {
		return (int) Runtime.getRuntime().maxMemory();
	}
	
	public static long getSmallCacheSize(Context context) {
		// Example: a 256 MB heap gives 64 MB here, unless the configured small-cache maximum is
		// lower.
		return Math.min(1 * getMaxMemory(context) / 4, CarbonSettings.config.maxSmallCacheSize);
	}
	
	public static long getLargeCacheSize(Context context) {
		return Math.min(3 * getMaxMemory(context) / 4, CarbonSettings.config.maxLargeCacheSize);
	}
	
	public static long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}
}
