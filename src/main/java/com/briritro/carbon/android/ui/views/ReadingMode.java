/*
 * The book view's two reading modes, swiping and ordered.
 */
package com.briritro.carbon.android.ui.views;

public enum ReadingMode {
   SWIPE,
   ORDER
}
