package com.briritro.carbon.android.ui.views;

/**
 * Menu visibility, page stepping and mode toggling operations.
 */
public interface BookViewMenuActions {
    void showMenu();
    void hideMenu();
    void nextPage();
    void previousPage();

    void toggleMode();
}
