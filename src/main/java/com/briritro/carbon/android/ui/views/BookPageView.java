/*
 * A page view that also keeps a reference to the book view it was created for.
 */
package com.briritro.carbon.android.ui.views;

import android.content.Context;

class BookPageView extends BasePageView
{
    final BookView bookView;
    BookPageView(BookView bv, Context context)
    {
        super(context);
        bookView = bv;
    }
}
