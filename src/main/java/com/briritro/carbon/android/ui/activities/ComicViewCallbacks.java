package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.ui.views.BookViewMenuActions;

/**
 * Menu actions of the book view, applied to a ComicActivity.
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
	public void showMenu() {
		// Loading and decoding threads pause while the menu is open; hideMenu resumes both, so the
		// two calls must stay paired.
		comicActivity.pageLoader.pause();
		comicActivity.threadManager.pause();
	}

	@Override
	public void hideMenu() {
		comicActivity.pageLoader.resume();
		comicActivity.threadManager.resume();
	}

	@Override
	public void nextPage() {
		// Page changes here only refresh the debug overlay.
		comicActivity.updateDebugOverlay();
	}

	@Override
	public void previousPage() {
		comicActivity.updateDebugOverlay();
	}

	@Override
	public void toggleMode() {
		comicActivity.updateDebugOverlay();
	}
}
