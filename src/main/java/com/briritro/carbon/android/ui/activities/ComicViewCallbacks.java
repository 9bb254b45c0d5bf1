package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.ui.views.BookViewMenuActions;

/**
 * Touch stages of the book view, applied to a ComicActivity.
 */
class ComicViewCallbacks
implements BookViewMenuActions
{
	// fields -------------------------------------------------------------------------------------

	final ComicActivity comicActivity;

	// constructors -------------------------------------------------------------------------------

	ComicViewCallbacks(ComicActivity cv)
	{
		this.comicActivity = cv;
	}

	// override (BookViewMenuActions) -------------------------------------------------------------

	@Override
	public void onTouchStart() {
		// Loading and decoding threads pause while a touch lasts; onTouchEnd resumes both, so the
		// two calls must stay paired.
		comicActivity.pageLoader.pause();
		comicActivity.imageDecoder.pause();
	}

	@Override
	public void onTouchEnd() {
		comicActivity.pageLoader.resume();
		comicActivity.imageDecoder.resume();
	}

	@Override
	public void onTouchMoved() {
		// The other stages only refresh the debug overlay.
		comicActivity.updateDebugOverlay();
	}

	@Override
	public void onTouchSettled() {
		comicActivity.updateDebugOverlay();
	}

	@Override
	public void onTouchPrepared() {
		comicActivity.updateDebugOverlay();
	}
}
