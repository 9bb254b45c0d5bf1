/*
 * Click handler that turns the developer panel's premium override on on every click.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class EnableClickListener implements View.OnClickListener
{
    final DeveloperPanel panel;

    EnableClickListener(DeveloperPanel dp)
    {
        panel = dp;
    }

    public void onClick(final View view)
    {
        panel.setPremiumOverride(true);
    }
}
