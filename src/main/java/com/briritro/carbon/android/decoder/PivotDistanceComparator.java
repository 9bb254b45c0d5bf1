/*
 * Orders pages for a new batch by how far their position in the comic lies from a pivot page,
 * nearest first. For example, with the pivot at 10, positions 9 and 11 tie at distance 1, and 9
 * sorts first because it lies before the pivot; 12 follows both. Pages at the same position
 * compare as equal.
 */
package com.briritro.carbon.android.decoder;

import com.briritro.carbon.model.PagePosition;
import com.briritro.carbon.model.SectionList;

import java.util.Comparator;

class PivotDistanceComparator implements Comparator {

    final Downloader downloader;
    private final SectionList comic;
    private final PagePosition pivot;

    PivotDistanceComparator(Downloader downloader,
                                   SectionList comic, PagePosition pivot) {
        this.downloader = downloader;
        this.comic = comic;
        this.pivot = pivot;
    }

    // Orders pages by distance from the pivot; on equal distance, pages before the pivot come first
    public int compareByDistance(PagePosition obj1, PagePosition obj2) {
        int carbonArrayPos1 = comic.positionOf(obj1);
        int carbonArrayPos2 = comic.positionOf(obj2);
        int pivotCarbonArrayPos = comic.positionOf(pivot);
        int dist = carbonArrayPos1 - pivotCarbonArrayPos;
        int dist2 = carbonArrayPos2 - pivotCarbonArrayPos;
        int result = Math.abs(dist) - Math.abs(dist2);

        if (result != 0) {
            // signum reduces any nonzero difference of distances to -1 or 1.
            return (int) Math.signum(result);
        } else if (dist > 0 && dist2 < 0) {
            return +1;
        } else if (dist < 0 && dist2 > 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByDistance((PagePosition) obj1, (PagePosition) obj2);
    }
}
