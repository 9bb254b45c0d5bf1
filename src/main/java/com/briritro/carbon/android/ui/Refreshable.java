/*
 * Interface with one method, refresh, for objects that reload on request.
 */
package com.briritro.carbon.android.ui;

public interface Refreshable {
  void refresh();
}
