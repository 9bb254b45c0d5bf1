package com.briritro.carbon.android.config;

import android.content.Context;
import android.os.Build;

import com.briritro.carbon.android.cache2.AccountUtils;

public class CarbonConfig {
	public int threadCount = 6;
	public int queueCount = 2;
	public boolean useCompression = false;
	public int timeoutMillis = 3000;
	public int retryCount = 3;
	/**
	 * Float.MIN_VALUE is the smallest positive float, not the most negative one.
	 */
	public float minValue = Float.MIN_VALUE;
	public String storageFolder = "carbon";
	public boolean verbose = false;
	public double ratio = 0.5;
	/**
	 * 6f/1000 = 0.006.
	 */
	public float threshold = 6f/1000;
	public boolean enableCache = true;
	public String backupSuffix = "-b";
	public int delayMillis = 2000;
	public int maxItems = 50;
	public int maxAge = 60;
	public int pageBatch = 50;
	public int maxPages = 300;
	public float minScale = 1;
	public float maxScale = 1.5f;
	/**
	 * The product is computed in int: 604,800,000 fits below 2,147,483,647, then it is widened to
	 * long.
	 */
	public long cacheExpiryMillis = 1000 * 60 * 60 * 24 * 7; // 1 week
	public long pollMillis = 10 * 1000;
	public float zoomStep = 0.3f;
	public float zoomLimit = 3.80f;
	public float zoomFactor = 1.6f;
	public float rotationAngle = 0.5235988F;
	public boolean animate = false;
	public boolean smoothScroll = false;
	public float edgeRatio = 0.25f;
	public long cooldownMillis = 100;
	public long retryMillis = 100;
	public long idleMillis = 100;
	public long resumeMillis = 100;
	/**
	 * 16,777,216 bytes.
	 */
	public long maxBitmapBytes = 1024*1024*16;
	/**
	 * 8,388,608 bytes.
	 */
	public long maxByteArrayBytes = 1024*1024*8;
	public boolean preload = false;
	public int requestTimeoutMillis = 3000;
	public int connectTimeoutMillis = 10000;
	public float epsilon = 0.000001f;
	public float initialScale = 1;

	public  int jpegQuality = 75;
	
	private Integer bufferSize = null;

	public float getBitmapScale() {
		// Returns 0 on Honeycomb and later, and 1 on earlier versions.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 0 : 1;
	}

	public boolean isUpdateRequired(Context context) {
		return false;
	}

	public Integer getMaxThumbnailSize() {
		// The value is fetched on the first call and reused afterwards.
		if (bufferSize == null) {
			bufferSize = CarbonSettings.getBufferSize();
		}
		return bufferSize;
	}
	
	public boolean shouldUseCache(Context context) {
		boolean hasAccount = AccountUtils.hasGoogleAccount(context);
		// Without a Google account the cache is always used. With one, useCacheWithAccount
		// decides.
		return hasAccount ? CarbonSettings.useCacheWithAccount : true;
	}
}
