/*
 * Click handler that BasePageView binds to its report-error button; it asks the navigation
 * listener to report an error, if one is set.
 */
package com.briritro.carbon.android.ui.views;

import android.view.View;

class NavigationThirdClickListener implements View.OnClickListener
{
    final BasePageView pageView;
    NavigationThirdClickListener(BasePageView bpv)
    {
        pageView = bpv;
    }

    public void onClick(final View view)
    {
        if (pageView.navigationListener != null)
        {
            pageView.navigationListener.reportError();
        }
    }
}
