/*
 * An archive of section lists from the server, with an id, a creation time and a lifetime in
 * milliseconds. The default lifetime, 23400000 ms, is 6.5 hours. The archive becomes expired only
 * once strictly more than maxAge has passed since timestamp. The timestamp defaults to
 * construction time and is replaced when the JSON carries t.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A cached archive of section lists that expires after maxAge milliseconds.
 */
public class ExpiringArchive
{
    @SerializedName("id")
    public String id;

    @SerializedName("t")
    public long timestamp = new Date().getTime();

    @SerializedName("d")
    public long maxAge = 23400000L;

    @SerializedName("s")
    public List<SectionList> items = new ArrayList<SectionList>();

    public ExpiringArchive()
    {
    }

    public boolean isExpired()
    {
        return (new Date().getTime() - timestamp) > maxAge;
    }
}
