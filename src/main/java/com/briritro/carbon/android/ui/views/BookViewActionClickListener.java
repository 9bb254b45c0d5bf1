/*
 * Click handler that asks the book view's button listener to refresh, and does nothing while no
 * listener is set.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class BookViewActionClickListener implements View.OnClickListener
{
    final BookView bookView;
    BookViewActionClickListener(BookView bv)
    {
        bookView = bv;
    }

    public void onClick(final View view)
    {
        if (bookView.buttonListener != null)
        {
            bookView.buttonListener.refresh();
        }
    }
}
