/*
 * A (section, page) pair of zero-based indexes, used as a value. Ordering sorts by section and
 * then by page. equals and hashCode use the same two fields, so a PagePosition works as a HashMap
 * key in PageIndexer. toString gives a one-based label.
 */
package com.briritro.carbon.model;

/**
 * A position in a list of sections: the index of the section and of the page inside it.
 */
public class PagePosition implements Comparable
{
    public int section;
    public int page;

    public PagePosition(int section, int page)
    {
        this.section = section;
        this.page = page;
    }

    public int compareWith(PagePosition other)
    {
        // The section decides first and the page breaks ties, so (1,5) sorts before (2,0).
        int res = section - other.section;
        if (res == 0)
            res = page - other.page;
        return res;
    }

    @Override
    public int compareTo(Object another)
    {
        return compareWith((PagePosition) another);
    }

    /**
     * Compares this object with the specified object for equality.
     * 
     * @param o
     *            the object to compare this instance with.
     * @return {@code true} if the specified object is equal to this {@code Object}; {@code false}
     *         otherwise.
     * @see #hashCode
     */
    @Override
    public boolean equals(Object o)
    {
        boolean res;
        if (o instanceof PagePosition)
        {
            PagePosition other = (PagePosition) o;
            res = this.section == other.section && this.page == other.page;
        }
        else
        {
            res = false;
        }

        return res;
    }

    @Override
    public int hashCode()
    {
        // Equal positions always hash alike; for example, (0,0) gives 2183 × 37 = 80771.
        return ((section + 2183) * 37) + page;
    }

    @Override
    public String toString()
    {
        // (0,0) prints "#1" and (2,1) prints "#3-2"; the page part is left out for page 0.
        StringBuilder builder = new StringBuilder("#" + (section + 1));
        if (page != 0)
            builder.append("-" + (page + 1));
        return builder.toString();
    }
}
