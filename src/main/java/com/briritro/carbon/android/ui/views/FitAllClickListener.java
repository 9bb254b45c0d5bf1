/*
 * Click handler that asks the book view's scale mode listener to apply FitAll; clicks are ignored
 * while no listener is set.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class FitAllClickListener implements View.OnClickListener
{
    final BookView bookView;

    FitAllClickListener(BookView bv)
    {
        bookView = bv;
    }

    public void onClick(final View view)
    {
        if (bookView.scaleModeListener != null)
        {
            bookView.scaleModeListener.applyScaleMode(ScaleMode.FitAll);
        }
    }
}
