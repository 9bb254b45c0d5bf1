/*
 * Specializes Downloader for the comic screen, passing one activity to the superclass and keeping
 * two more activity references in fields; it overrides no behavior.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.decoder.Downloader;

class ComicLoaderAdapter extends Downloader
{
	// fields -------------------------------------------------------------------------------------

	final ComicActivity comicActivity;

	// constructors -------------------------------------------------------------------------------

	ComicLoaderAdapter(ComicActivity cp, ComicActivity activity, ComicActivity comicActivity)
	{
		// Only the second constructor argument reaches Downloader; the first and third are just
		// stored.
		super(activity);
		this.comicActivity = cp;
		this.ownerActivity = comicActivity;
	}

	// private fields -----------------------------------------------------------------------------

	private final ComicActivity ownerActivity;
}
