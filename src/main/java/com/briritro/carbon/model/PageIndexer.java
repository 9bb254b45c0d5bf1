/*
 * Flattens sections and their pages into one numbered sequence, so navigation can step page by
 * page across section boundaries. positions holds the order, and positionIndex maps each position
 * back to its number. build fills both together, which keeps positionIndex.get(p) equal to
 * positions.indexOf(p). Lookups depend on PagePosition's equals and hashCode.
 */
package com.briritro.carbon.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page positions of a list of sections. Each position is numbered starting from 0; a section
 * without pages still takes one position.
 */
public class PageIndexer
{
    public static PageIndexer build(SectionList list)
    {
        PageIndexer res = new PageIndexer();
        for (int i = 0; i < list.sections.size(); ++i)
        {
            Chapter s = list.sections.get(i);
            int pageCount = s.pages.size();
            // With sections of 3, 0 and 2 pages, the numbers are 0–2 for section 0, 3 for section
            // 1's only position (page 0), and 4–5 for section 2.
            if (pageCount == 0)
                pageCount = 1;
            for (int j = 0; j < pageCount; ++j)
            {
                PagePosition pos = new PagePosition(i, j);
                // The map entry is written before the add, so it records the index the new element
                // is about to take.
                res.positionIndex.put(pos, res.positions.size());
                res.positions.add(pos);
            }
        }
        return res;
    }

    public List<PagePosition> positions = new ArrayList<PagePosition>();
    public Map<PagePosition, Integer> positionIndex = new HashMap<PagePosition, Integer>();

    public PageIndexer()
    {
    }

    /**
     * Throws for any position that build never created, such as page 5 of a 3-page section.
     */
    public int indexOf(PagePosition position)
    {
        Integer i = positionIndex.get(position);
        if (i == null)
            throw new IllegalStateException("null position");

        return i;
    }

    public PagePosition first()
    {
        return positions.isEmpty() ? null : positions.get(0);
    }

    /**
     * Returns null instead of throwing when the list is empty, the position is unknown or the step
     * leaves the range. For example, from index 4 of 6 positions, a step of +3 gives 7, which is
     * at least 6, so the result is null.
     */
    public PagePosition offset(PagePosition position, int relativeIndex)
    {
        PagePosition res;
        if (positions.isEmpty())
        {
            res = null;
        }
        else
        {
            int i;
            Integer target = positionIndex.get(position);
            if (target == null)
            {
                res = null;
            }
            else
            {
                i = target + relativeIndex;
                res = (i < 0 || i >= positions.size()) ? null : positions.get(i);
            }
        }
        
        return res;
        
    }

    public PagePosition last()
    {
        return positions.isEmpty() ? null : positions.get(positions.size() - 1);
    }

    /**
     * Both checks throw on an empty index: isLast does so explicitly, and isFirst through indexOf,
     * since nothing is mapped.
     */
    public boolean isLast(PagePosition position)
    {
        if (positions.isEmpty())
            throw new IllegalStateException("empty index list");
        return indexOf(position) == positions.size() - 1;
    }

    public boolean isFirst(PagePosition position)
    {
        return indexOf(position) == 0;
    }
}
