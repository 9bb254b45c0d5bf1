/*
 * Mutable holder for encoded bytes, their extension and load status, kept in ByteArrayCache.
 */
package com.briritro.carbon.android.cache;

public class CachedBytes {
	
	public ByteArrayLoadStatus status = ByteArrayLoadStatus.UnknownOrNotApplicable;
	public byte[] data;
	public String extension;
	public int encodedSize;
}
