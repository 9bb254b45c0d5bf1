package com.briritro.carbon.android.ui.views;

/**
 * Receives page number changes and refresh requests from the view.
 */
public interface PageNavigator {

    void onPageChanged(int pageNumber);

    void onRefresh();
}
