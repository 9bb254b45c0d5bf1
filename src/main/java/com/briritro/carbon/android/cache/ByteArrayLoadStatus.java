/*
 * Outcome codes stored in CachedBytes.status; every value also appears in BitmapLoadStatus.
 */
package com.briritro.carbon.android.cache;

public enum ByteArrayLoadStatus {
	UnknownOrNotApplicable,
	ImageUrlNullForUnknownReason,
	StripException,
	OutOfMemoryErrorAtDownloadTime,
	TooBigForCache,
	TooBigForCurrentFreeSpaceInCache,
	TooBigForCurrentFreeSpaceInMemory,
	IoExceptionAtDownloadTime,
	OfflineMode,
}
