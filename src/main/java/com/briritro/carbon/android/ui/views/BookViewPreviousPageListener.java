/*
 * Click handler that moves the book view to the last strip through its navigation listener; with
 * no listener set, the click is ignored.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class BookViewPreviousPageListener implements View.OnClickListener {

    final BookView bookView;

    BookViewPreviousPageListener(BookView d) {
        bookView = d;
    }

    @Override
    public void onClick(View v) {
        if (bookView.navigationListener != null) {
            bookView.navigationListener.goToLastStrip();
        }
    }
}
