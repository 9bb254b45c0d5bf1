/*
 * Outcomes returned by LruCache.add, from failed size checks and errors to success.
 */
package com.briritro.carbon.android.cache2;

public enum PutResult
{
	TooBigForCache,
	TooBigForSpaceInCacheOnSecondAttempt,
	OutOfMemoryError,
	Exception,
	OK
}
