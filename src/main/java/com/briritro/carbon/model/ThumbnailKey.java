/*
 * Identifies a thumbnail by its name and size. Both equals and hashCode use both fields, so two
 * keys built from the same values are interchangeable as map keys. name must be non-null, because
 * equals and hashCode call methods on it. toString produces the same name-size form used in
 * thumbnail file names.
 */
package com.briritro.carbon.model;

/**
 * A key that can be used to look up a thumbnail
 */
public class ThumbnailKey
{
    public String name;
    public int size;

    public ThumbnailKey(String name, int size)
    {
        this.name = name;
        this.size = size;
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
        if (o instanceof ThumbnailKey)
        {
            ThumbnailKey other = (ThumbnailKey) o;
            res = this.name.equals(other.name) && this.size == other.size;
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
        return ((name.hashCode() + 17) * 31) + size;
    }

    /**
     * Returns the key as "name-size".
     */
    @Override
    public String toString()
    {
        return name + "-" + size;
    }
}
