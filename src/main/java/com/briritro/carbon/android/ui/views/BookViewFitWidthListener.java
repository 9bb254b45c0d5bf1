/*
 * Click handler that asks the book view's scale mode listener to switch to FitWidth; while no
 * listener is set, the click does nothing.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class BookViewFitWidthListener implements View.OnClickListener {

    final BookView bookView;

    BookViewFitWidthListener(BookView d) {
        bookView = d;
    }

    @Override
    public void onClick(View v) {
        if (bookView.scaleModeListener != null) {
            bookView.scaleModeListener.applyScaleMode(ScaleMode.FitWidth);
        }
    }
}
