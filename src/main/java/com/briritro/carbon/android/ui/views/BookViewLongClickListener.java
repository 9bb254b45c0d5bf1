/*
 * Long-click handler that shows the given button's content description as a tooltip, using the
 * context of the second book view it was given.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;
import android.widget.ImageButton;

import com.briritro.android.util.Dialogs;

class BookViewLongClickListener implements View.OnLongClickListener
{
    final BookView bookView;
    private final ImageButton button;
    private final BookView contextView;

    BookViewLongClickListener(BookView bv, ImageButton button, BookView contextView)
    {
        bookView = bv;
        this.button = button;
        this.contextView = contextView;
    }

    public boolean onLongClick(final View view)
    {
        final CharSequence text = button.getContentDescription();
        Dialogs.showTooltip(text, contextView.getContext());
        // Returning true marks the long press as handled, so Android does not also perform a
        // normal click when the finger lifts.
        return true;
    }
}
