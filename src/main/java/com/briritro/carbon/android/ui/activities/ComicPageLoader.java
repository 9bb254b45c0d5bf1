/*
 * Adapts the image decoder to the comic screen. It reads page bytes from the activity's page
 * loader, lets a bitmap be recycled only when the book view no longer uses it, reports each
 * finished page back to the activity, and reports available memory. The size given to the
 * constructor goes straight to ImageDecoder.
 */
package com.briritro.carbon.android.ui.activities;

import android.graphics.Bitmap;

import com.briritro.carbon.android.cache.CachedBytes;
import com.briritro.carbon.android.cache2.MemoryUtils;
import com.briritro.carbon.android.decoder.ImageDecoder;
import com.briritro.carbon.model.PagePosition;

class ComicPageLoader extends ImageDecoder
{
	// fields -------------------------------------------------------------------------------------

	final ComicActivity comicActivity;

	// constructors -------------------------------------------------------------------------------

	ComicPageLoader(ComicActivity cp, long size, ComicActivity comicActivity)
	{
		super(size);
		this.comicActivity = cp;
		this.ownerActivity = comicActivity;
	}

	// implementations ----------------------------------------------------------------------------

	@Override
	public boolean canRecycle(Bitmap bitmap) {
		// Recycling is left entirely to the book view's answer for this bitmap.
		return comicActivity.bookView.isBitmapUnused(bitmap);
	}

	@Override
	public void onPageDone(PagePosition pagePosition) {
		ownerActivity.onDecoderCycleEnded(pagePosition);
	}

	@Override
	public CachedBytes downloadPage(PagePosition pagePosition) {
		// Bytes are read through comicActivity (the first constructor argument), while onPageDone
		// and getFreeMemory use ownerActivity.
		return comicActivity.pageLoader.getEntry(pagePosition);
	}

	@Override
	public long getFreeMemory() {
		return MemoryUtils.getAvailableMemory(ownerActivity);
	}

	// private fields -----------------------------------------------------------------------------

	private final ComicActivity ownerActivity;
}
