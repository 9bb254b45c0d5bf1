/*
 * A message from the server: h says whether it is enabled and t holds its text. Gson fills the
 * private fields, and only getters are exposed.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

public class Notice
{
    @SerializedName("h")
    private boolean enabled;

    @SerializedName("t")
    private String text;

    public Notice()
    {
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public String getText()
    {
        return text;
    }
}
