/*
 * Click handler that turns the developer panel's premium override on on every click.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class ShowClickListener implements View.OnClickListener
{
    final DeveloperPanel panel;

    ShowClickListener(DeveloperPanel dp)
    {
        panel = dp;
    }

    public void onClick(final View view)
    {
        panel.setPremiumOverride(true);
    }
}
