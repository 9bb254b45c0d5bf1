/*
 * Lets the book view fetch, from whatever hosts it, the section list and the cached bitmap for a
 * page position.
 */
package com.briritro.carbon.android.ui.views;

import com.briritro.carbon.android.cache.CachedBitmap;
import com.briritro.carbon.model.PagePosition;

public interface BookViewCallbacks {

    com.briritro.carbon.model.SectionList getSeries();

    CachedBitmap getCachedBitmap(PagePosition p);
}
