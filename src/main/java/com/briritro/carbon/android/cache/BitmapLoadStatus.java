/*
 * Outcome codes stored in CachedBitmap.status, which defaults to UnknownOrNotApplicable; they
 * cover size limits, decoding and download failures, recycling and offline mode.
 */
package com.briritro.carbon.android.cache;

public enum BitmapLoadStatus {
	UnknownOrNotApplicable,
	TooBigForCache,
	TooBigForCurrentFreeSpaceInCache,
	TooBigForCurrentFreeSpaceInMemory,
	TooManyPixelsOnOneSide,
	DecodingFailure,
	OutOfMemoryErrorAtDecodingTime,
	OutOfMemoryErrorAtDownloadTime,
	IoExceptionAtDownloadTime,
	UnknownFailureAtDownloadTime,
	ImageUrlNullForUnknownReason,
	StripException,
	BitmapRecycled,
	OfflineMode,
}
