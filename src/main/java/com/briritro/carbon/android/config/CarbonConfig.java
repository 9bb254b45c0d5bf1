/*
 * Holds tunable defaults for the reader as public mutable fields, and CarbonSettings.config holds
 * one instance of it. Most values are plain constants. A few methods work out settings when
 * called, from the SDK level, the developer account or CarbonSettings. getMaxBitmapSize keeps the
 * first value it reads.
 */
package com.briritro.carbon.android.config;

import android.content.Context;
import android.os.Build;

import com.briritro.carbon.android.cache2.AccountUtils;

public class CarbonConfig {
	public int maxMargin = 6;
	public int defaultMargin = 2;
	public boolean downloadDelayEnabled = false;
	public int downloadDelayMillis = 3000;
	public int retryCount = 3;
	/**
	 * Float.MIN_VALUE is the smallest positive float, not the most negative one, so this floor
	 * sits just above zero.
	 */
	public float minScaleFactor = Float.MIN_VALUE;
	public String logTag = "carbon";
	public boolean showUtilityMenu = false;
	public double flingVelocityRatio = 0.5;
	/**
	 * 6f makes this a float division giving 0.006; the integer form 6/1000 would give 0.
	 */
	public float rubberBandFactor = 6f/1000;
	public boolean lockVerticalDrag = true;
	public String backupSuffix = "-b";
	public int delayMillis = 2000;
	public int tapSlop = 50;
	public int maxAge = 60;
	public int pageBatch = 50;
	public int tapTimeout = 300;
	public float dragFactor = 1;
	public float maxScale = 1.5f;
	/**
	 * The product 604800000 fits in int, so the int arithmetic does not overflow before widening
	 * to long.
	 */
	public long freshWindow = 1000 * 60 * 60 * 24 * 7; // 1 week
	public long pollMillis = 10 * 1000;
	public float zoomStep = 0.3f;
	public float zoomLimit = 3.80f;
	public float doubleTapScale = 1.6f;
	public float maxDragAngle = 0.5235988F;
	public boolean freezeScaleOnDrag = false;
	public boolean smoothScroll = false;
	public float swipeThresholdRatio = 0.25f;
	public long animationDuration = 100;
	public long retryMillis = 100;
	public long idleMillis = 100;
	public long resumeMillis = 100;
	/**
	 * Byte counts: 1024*1024*16 = 16777216 and 1024*1024*8 = 8388608.
	 */
	public long maxLargeCacheSize = 1024*1024*16;
	public long maxSmallCacheSize = 1024*1024*8;
	public boolean ignoreAccountFilter = false;
	public int socketTimeout = 3000;
	public int connectionTimeout = 10000;
	public float SCALE_TOLERANCE = 0.000001f;
	public float fullAlpha = 1;

	public  int jpegQuality = 75;
	
	/**
	 * Null until the first getMaxBitmapSize call fills it from CarbonSettings.
	 */
	private Integer maxBitmapSize = null;

	public float getBaseAlpha() {
		// Returns 0 on API level 11 (Honeycomb) and later, and 1 on earlier releases.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 0 : 1;
	}

	public boolean isEnabled(Context context) {
		return false;
	}

	public Integer getMaxBitmapSize() {
		// The lazy fill is unsynchronized, but CarbonSettings returns the same constant, so
		// concurrent first calls agree.
		if (maxBitmapSize == null) {
			maxBitmapSize = CarbonSettings.getMaxBitmapSize();
		}
		return maxBitmapSize;
	}
	
	public boolean isTrackingEnabled(Context context) {
		boolean hasAccount = AccountUtils.hasDeveloperAccount(context);
		// Without the developer account tracking is always on. With it, CarbonSettings.trackingEnabled
		// decides.
		return hasAccount ? CarbonSettings.trackingEnabled : true;
	}
}
