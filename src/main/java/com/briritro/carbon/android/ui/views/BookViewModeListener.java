/*
 * Passes each requested scale mode straight to the book view's setMode, adapting the callback to
 * the view.
 */
package com.briritro.carbon.android.ui.views;

class BookViewModeListener implements ScaleModeListener {

    final BookView bookView;

    BookViewModeListener(BookView d) {
        bookView = d;
    }

    @Override
    public void applyScaleMode(ScaleMode newScaleMode) {
        bookView.setMode(newScaleMode);
    }
}
