/*
 * Interface with one no-argument method, onDone, used as a completion notice.
 */
package com.briritro.carbon.android.ui;

public interface Callback {
  void onDone();
}
