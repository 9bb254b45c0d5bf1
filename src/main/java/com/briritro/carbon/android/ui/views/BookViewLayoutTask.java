/*
 * Runnable that tells the book view a touch has ended when it runs.
 */
package com.briritro.carbon.android.ui.views;

class BookViewLayoutTask implements Runnable {
    final BookView bookView;
    BookViewLayoutTask(BookView d) {
        bookView = d;
    }
    @Override
    public void run() {
        bookView.notifyTouchEnd();
    }
}
