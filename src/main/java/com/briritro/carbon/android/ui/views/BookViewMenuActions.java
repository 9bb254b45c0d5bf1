package com.briritro.carbon.android.ui.views;

/**
 * The stages of a touch on the book view, until the animation that ends it.
 */
public interface BookViewMenuActions {
    void onTouchStart();
    void onTouchEnd();
    void onTouchMoved();
    void onTouchSettled();

    void onTouchPrepared();
}
