/*
 * Click handler that turns the developer panel's premium override off on every click.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class DisableClickListener implements View.OnClickListener
{
    final DeveloperPanel panel;

    DisableClickListener(DeveloperPanel dp)
    {
        panel = dp;
    }

    public void onClick(final View view)
    {
        panel.setPremiumOverride(false);
    }
}
