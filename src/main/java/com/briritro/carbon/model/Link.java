package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

public class Link
{
    @SerializedName("u")
    public ImageSource target;
    @SerializedName("g")
    public Boolean gated;
    @SerializedName("m")
    public String mime;

    public Link()
    {
    }

    public boolean isAccessible()
    {
        if (target != null)
        {
            return target.hasExactlyOneSource();
        }
        return false;
    }

    public Link copy()
    {
        Link res = new Link();
        
        res.target = (target != null) ? target.copy() : null;
        res.gated = this.gated;
        res.mime = this.mime;
        
        return res;
    }
    
    @Override
    public Object clone()
    {
        return copy();
    }
}
