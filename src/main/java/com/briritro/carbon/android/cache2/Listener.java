package com.briritro.carbon.android.cache2;

/**
 * Told when the selected comics change, and when the user toggles one of them.
 */
public interface Listener
{
	public void onSelectionChanged();
	public void onSelectionToggled();
}
