package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

public class Bookmark
{
    @SerializedName("a")
    public int position;
    @SerializedName("m")
    public String url;

    public Bookmark()
    {
    }

    public Bookmark copy()
    {
        Bookmark res = new Bookmark();
        res.url = this.url;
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
            return this.url.equals(other.url) && this.position == other.position;
        }
        else
            return false;
    }
}
