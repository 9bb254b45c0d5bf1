/*
 * Gesture callbacks for the book view. A double tap scales the pages to the configured scale
 * around the touch point. A fling throws the current page, but only once the view's snappedBack
 * flag is set.
 */
package com.briritro.carbon.android.ui.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.briritro.carbon.android.config.CarbonSettings;

class BookViewGestureListener extends GestureDetector.SimpleOnGestureListener {

   final BookView bookView;

    BookViewGestureListener(BookView d) {

        bookView = d;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {

        // The scale comes from global config and is centred on the tap's coordinates within the
        // view.
        bookView.applyScaleToPages(CarbonSettings.config.doubleTapScale, e.getX(), e.getY());
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onFling(MotionEvent event1,
                            MotionEvent event2,
                            float xvel, float yvel) {

        final boolean ret;

        // Until the page has snapped back, the fling is ignored and reported as not handled.
        if (bookView.snappedBack) {

            // Fling the current page with no bounds in either direction
            BasePageView currentPage = bookView.getCurrentPage();
            // Ends any fling still in progress before the new one starts.
            currentPage.stopFling();

            // The float velocities are truncated to whole pixels per second, so 1234.7 becomes
            // 1234.
            currentPage.fling(0, 0,
                    (int) xvel, (int) yvel,
                    Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);

            bookView.getCurrentPage().invalidateImage();


            // SimpleOnGestureListener returns false here, so this branch also reports the fling as
            // not consumed.
            ret = super.onFling(event1, event2, xvel, yvel);
        } else {
            ret = false;
        }
        return ret;
    }
}
