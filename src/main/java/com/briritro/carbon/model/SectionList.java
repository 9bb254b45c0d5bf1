/*
 * A list of chapters plus the URL prefixes that Chapter resolves page and image links against. Two
 * lookup caches are built lazily on first use: an id-to-index map and a PageIndexer. Each is built
 * once and kept, so edits to sections after the first lookup are not reflected in either.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON DTO for a list of sections.
 */
public class SectionList
{
    @SerializedName("i")
    public String id;

    @SerializedName("s")
    public List<Chapter> sections = new ArrayList<Chapter>();

    @SerializedName("pup")
    public String pageUrlPrefix;

    @SerializedName("iup")
    public String imageUrlPrefix;

    private Map<String, Integer> indexById;
    private PageIndexer positions;

    public SectionList()
    {
    }

    private void buildIndex()
    {
        indexById = new HashMap<String, Integer>();
        for (int i = 0; i < sections.size(); ++i)
        {
            Chapter section = sections.get(i);
            // If ids repeat, the later section overwrites the earlier one, so indexOf returns the
            // last matching index.
            indexById.put(section.id, i);
        }
    }

    private void buildPositions()
    {
        positions = PageIndexer.build(this);
    }

    /**
     * Throws IllegalStateException, through PageIndexer, for a position that is not in the list.
     */
    public int positionOf(PagePosition p)
    {
        if (positions == null)
            buildPositions();
        return positions.indexOf(p);
    }

    /**
     * Returns −1 for an id that is not present.
     */
    public int indexOf(String id)
    {
        if (indexById == null)
            buildIndex();

        if (indexById.containsKey(id))
            return indexById.get(id);
        else
            return -1;
    }

    public PagePosition firstPosition()
    {
        if (positions == null)
            buildPositions();
        return positions.first();
    }

    /**
     * Returns null when the step would go before the first position or past the last.
     */
    public PagePosition offsetPosition(PagePosition childPos, int relativeIndex)
    {
        if (positions == null)
            buildPositions();
        return positions.offset(childPos, relativeIndex);
    }

    public PagePosition lastPosition()
    {
        if (positions == null)
            buildPositions();
        return positions.last();
    }

    public boolean isLast(PagePosition position)
    {
        if (positions == null)
            buildPositions();
        return positions.isLast(position);
    }

    public boolean isFirst(PagePosition position)
    {
        if (positions == null)
            buildPositions();
        return positions.isFirst(position);
    }
}
