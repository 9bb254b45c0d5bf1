/*
 * Click handler that BasePageView binds to its open-image button; it asks the navigation listener
 * to open the image in a browser, if one is set.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class NavigationFirstClickListener implements View.OnClickListener
{
    final BasePageView pageView;
    NavigationFirstClickListener(BasePageView bpv)
    {
        pageView = bpv;
    }

    public void onClick(final View view)
    {
        if (pageView.navigationListener != null)
        {
            pageView.navigationListener.openImageInBrowser();
        }
    }
}
