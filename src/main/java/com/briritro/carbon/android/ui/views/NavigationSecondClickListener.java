/*
 * Click handler that BasePageView binds to its open-page button; it asks the navigation listener
 * to open the strip's web page, if one is set.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class NavigationSecondClickListener implements View.OnClickListener
{
    final BasePageView pageView;
    NavigationSecondClickListener(BasePageView bpv)
    {
        pageView = bpv;
    }

    public void onClick(final View view)
    {
        if (pageView.navigationListener != null)
        {
            pageView.navigationListener.openStripWebPage();
        }
    }
}
