/*
 * Mutable holder kept in BitmapCache: a bitmap or null, its load status, a scale defaulting to 1
 * and its dimensions.
 */
package com.briritro.carbon.android.cache;

import android.graphics.Bitmap;

public class CachedBitmap {
	public Bitmap bitmap;
	public long sizeInBytes;
	public BitmapLoadStatus status = BitmapLoadStatus.UnknownOrNotApplicable;
	public float scale = 1f;
	public int width;
	public int height;
}
