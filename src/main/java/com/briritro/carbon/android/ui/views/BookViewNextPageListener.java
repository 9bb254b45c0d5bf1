/*
 * Click handler that moves the book view to the next strip through its navigation listener; with
 * no listener set, the click is ignored.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class BookViewNextPageListener implements View.OnClickListener {

    final BookView bookView;

    BookViewNextPageListener(BookView d) {
        bookView = d;
    }

    @Override
    public void onClick(View v) {
        if (bookView.navigationListener != null) {
            bookView.navigationListener.goToNextStrip();
        }
    }
}
