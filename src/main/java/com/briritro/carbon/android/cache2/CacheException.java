/*
 * Checked exception type for cache errors; it adds no fields or constructors of its own.
 */
package com.briritro.carbon.android.cache2;

public class CacheException extends Exception
{
	
}
