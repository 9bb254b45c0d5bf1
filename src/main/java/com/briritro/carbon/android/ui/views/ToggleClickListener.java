/*
 * Click handler that calls reset on the developer panel each time it is clicked.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
    final DeveloperPanel panel;

    ToggleClickListener(DeveloperPanel dp)
    {
        panel = dp;
    }

    public void onClick(final View view)
    {
        panel.reset();
    }
}
