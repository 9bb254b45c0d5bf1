/*
 * Every callback takes no arguments and returns nothing, so an implementer must work out the strip
 * each action refers to from its own state.
 */
package com.briritro.carbon.android.ui;

/**
 * Receives the navigation actions of the book view's buttons and of a page's buttons.
 */
public interface NavigationListener
{
    void goToFirstStrip();

    void goToPreviousStrip();

    void goToNextStrip();

    void goToLastStrip();

    void selectStrip();

    void openStripWebPage();

    void openImageInBrowser();

    void reportError();

    void showStripInfo();
}
