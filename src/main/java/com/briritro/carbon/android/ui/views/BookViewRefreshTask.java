/*
 * Runnable that, once it runs, reports the end of a touch to the book view.
 */
package com.briritro.carbon.android.ui.views;

class BookViewRefreshTask implements Runnable {
    final BookView bookView;
    BookViewRefreshTask(BookView object) {
        bookView = object;
    }

    @Override
    public void run() {
        bookView.notifyTouchEnd();
    }
}
