/*
 * Forwards each navigation command (first, previous, next and last strip, strip selection, strip
 * web page, image in browser, error report and strip info) to the same-named method of the
 * activity passed as the constructor's second argument. It keeps no state beyond its two activity
 * references.
 */
package com.briritro.carbon.android.ui.activities;

import com.briritro.carbon.android.ui.NavigationListener;

class ComicGestureListener
implements NavigationListener
{
	final ComicActivity comicActivity;

	/**
	 * The second argument becomes ownerActivity, the target of every forwarded call, while the
	 * first is only stored in comicActivity.
	 */
	ComicGestureListener(ComicActivity comicActivity, ComicActivity comicActivity1)
	{
		this.comicActivity = comicActivity;
		this.ownerActivity = comicActivity1;
	}

	@Override
	public void goToFirstStrip() {
		ownerActivity.goToFirstStrip();
	}

	@Override
	public void goToPreviousStrip() {
		ownerActivity.goToPreviousStrip();
	}

	@Override
	public void goToNextStrip() {
		ownerActivity.goToNextStrip();
	}

	@Override
	public void goToLastStrip() {
		ownerActivity.goToLastStrip();
	}

	@Override
	public void selectStrip() {
		ownerActivity.selectStrip();
	}

	@Override
	public void openStripWebPage() {
		ownerActivity.openStripWebPage();
	}

	@Override
	public void openImageInBrowser() {
		ownerActivity.openImageInBrowser();
	}

	@Override
	public void reportError() {
		ownerActivity.reportError();
	}

	@Override
	public void showStripInfo() {
		ownerActivity.showStripInfo();
	}

	private final ComicActivity ownerActivity;
}
