/*
 * Click handler that asks the book view's navigation listener to show strip info; when no listener
 * is set the click does nothing.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class BookViewImageInfoClickListener implements View.OnClickListener
{
    final BookView bookView;
    BookViewImageInfoClickListener(BookView bv)
    {
        bookView = bv;
    }

    public void onClick(final View view)
    {
        if (bookView.navigationListener != null)
        {
            bookView.navigationListener.showStripInfo();
        }
    }
}
