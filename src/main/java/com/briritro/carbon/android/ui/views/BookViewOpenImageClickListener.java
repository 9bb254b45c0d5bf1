/*
 * Click handler that asks the book view's navigation listener to open the image in a browser; when
 * no listener is set the click does nothing.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class BookViewOpenImageClickListener implements View.OnClickListener
{
    final BookView bookView;
    BookViewOpenImageClickListener(BookView bv)
    {
        bookView = bv;
    }

    public void onClick(final View view)
    {
        if (bookView.navigationListener != null)
        {
            bookView.navigationListener.openImageInBrowser();
        }
    }
}
