/*
 * A position (a) paired with text (m). copy builds a new instance field by field, and clone
 * returns such a copy. Two bookmarks are equal only when both the text and the position match.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

public class Bookmark
{
    @SerializedName("a")
    public int position;
    @SerializedName("m")
    public String text;

    public Bookmark()
    {
    }

    public Bookmark copy()
    {
        Bookmark res = new Bookmark();
        res.text = this.text;
        res.position = this.position;
        return res;
    }

    @Override
    public Object clone()
    {
        return copy();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Bookmark)
        {
            Bookmark other = (Bookmark) o;
            return this.text.equals(other.text) && this.position == other.position;
        }
        else
            return false;
    }
}
