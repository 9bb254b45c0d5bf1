package com.briritro.carbon.android.cache2;

/**
 * Implementers get one callback when something starts and one when it stops.
 */
public interface Listener
{
	public void onStart();
	public void onStop();
}
