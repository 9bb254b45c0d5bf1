/*
 * Click handler that asks the navigation listener to open the strip's web page; with no listener
 * set, the click is ignored.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class BookViewZoomListener implements View.OnClickListener {

    final BookView bookView;

    BookViewZoomListener(BookView d) {
        bookView = d;
    }

    @Override
    public void onClick(View v) {
        if (bookView.navigationListener != null) {
            bookView.navigationListener.openStripWebPage();
        }
    }
}
