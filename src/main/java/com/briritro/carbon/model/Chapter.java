/*
 * A section of a SectionList: an id, number, title, page URL and an ordered list of Link pages.
 * Lookups by page index return null or false when the index is past the end of pages instead of
 * throwing. URLs are resolved against prefixes held by the parent SectionList. Equality uses the
 * id alone, and ordering compares ids as integers when both parse, otherwise as strings.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of pages.
 */
public class Chapter implements Comparable
{
    /**
     * Compares this object with the specified object for equality.
     *
     * @param o
     *            the object to compare this instance with.
     * @return {@code true} if the specified object is a {@code Chapter} with the same id;
     *         {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Chapter)
        {
            Chapter other = (Chapter) o;
            return this.id.equals(other.id);
        }
        else
            return false;
    }

    @SerializedName("i")
    public String id;
    @SerializedName("n")
    public int number;
    @SerializedName("t")
    public String title;
    @SerializedName("pu")
    public ImageSource pageUrl;
    @SerializedName("x")
    public Bookmark message;
    @SerializedName("s")
    public List<Link> pages = new ArrayList<Link>();

    public Chapter()
    {
    }

    /**
     * Returns null when the index is past the end or the link has no target. The index must be
     * non-negative, because only the upper bound is checked before pages.get.
     */
    private String imageUrlFor(int index, String imageUrlPrefix)
    {
        String link = null;
        if (index < pages.size())
        {
            Link element = pages.get(index);
            if (element.target != null)
                link = element.target.resolve(imageUrlPrefix);
        }

        return link;
    }

    public int compareByNumber(Chapter other)
    {
        int res;
        try
        {
            // Ids "9" and "10" give 9 − 10 = −1, so 9 sorts first. If either id fails to parse,
            // string order applies, and "10" would sort before "9".
            res = Integer.parseInt(id) - Integer.parseInt(other.id);
        }
        catch (NumberFormatException ex)
        {
            res = this.id.compareTo(other.id);
        }
        return res;
    }

    public String urlForPage(int index, SectionList parent)
    {
        return imageUrlFor(index, parent.imageUrlPrefix);
    }

    /**
     * Page URLs use pageUrlPrefix, while urlForPage uses imageUrlPrefix.
     */
    public String urlFor(SectionList parent)
    {
        return resolveUrl(parent.pageUrlPrefix);
    }

    public String resolveUrl(String prefix)
    {
        return pageUrl == null ? null : pageUrl.resolve(prefix);
    }

    /**
     * A page is enabled only when its link has a target with exactly one source.
     */
    public boolean isPageEnabled(int index)
    {
        if (index < pages.size())
        {
            Link element = pages.get(index);
            return element.isAccessible();
        }
        return false;
    }

    /**
     * The label is the target's relative path, or null when the link has no target.
     */
    public String pageLabel(int index)
    {
        if (index < pages.size())
        {
            Link element = pages.get(index);
            return element.target == null ? null : element.target.getRelativePath();
        }
        return null;
    }

    public String pageMouseOverText(int index)
    {
        if (index < pages.size())
        {
            Link element = pages.get(index);
            return element.mouseOverText;
        }
        return null;
    }

    @Override
    public int compareTo(Object another)
    {
        return compareByNumber((Chapter)another);
    }
}
