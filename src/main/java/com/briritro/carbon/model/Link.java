/*
 * One page of a chapter: its image source, an animated flag kept as a Boolean so that an absent
 * value stays null, and mouse-over text. A page is accessible only when it has a target with
 * exactly one source. copy gives the new link its own copy of the target, while the Boolean and
 * String values are shared as they are.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

public class Link
{
    @SerializedName("u")
    public ImageSource target;
    @SerializedName("g")
    public Boolean animated;
    @SerializedName("m")
    public String mouseOverText;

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
        res.animated = this.animated;
        res.mouseOverText = this.mouseOverText;
        
        return res;
    }
    
    @Override
    public Object clone()
    {
        return copy();
    }
}
