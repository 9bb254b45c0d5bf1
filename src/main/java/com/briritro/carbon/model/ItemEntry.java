/*
 * An item-list entry (id, type, name, priority, author, a mature flag, a strip count, the author's
 * email and a publish date). Ordering compares the id strings.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

// Ordered by id alone.
public class ItemEntry implements Comparable
{
    public int compareById(ItemEntry other)
    {
        return this.id.compareTo(other.id);
    }

    @SerializedName("i")
    public String id;
    @SerializedName("t")
    public int type;
    @SerializedName("n")
    public String name;
    @SerializedName("p")
    public int priority;
    @SerializedName("a")
    public String author;
    @SerializedName("m")
    public boolean mature;
    @SerializedName("s")
    public int stripCount;
    @SerializedName("ae")
    public String authorEmail;
    @SerializedName("pd")
    public Date publishDate;

    /**
     * An entry with no date is never fresh. Otherwise its age must be strictly below maxAge: with
     * maxAge 86400000, an entry published two hours ago is fresh. A future date gives a negative
     * age and counts as fresh for any positive maxAge.
     */
    public boolean isFresh(long maxAge)
    {
        if (publishDate == null)
            return false;
        return new Date().getTime() - publishDate.getTime() < maxAge;
    }

    @Override
    public int compareTo(Object another)
    {
        return compareById((ItemEntry) another);
    }
}
