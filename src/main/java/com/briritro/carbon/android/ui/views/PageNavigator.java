package com.briritro.carbon.android.ui.views;

/**
 * Receives page turns (the direction, -1 or 1) and refresh requests from the view.
 */
public interface PageNavigator {

    void onPageChanged(int direction);

    void onRefresh();
}
