/*
 * The list of item entries with the same expiry rule as ExpiringArchive: the default lifetime is
 * 6.5 hours from the timestamp.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A cached list of items that expires after maxAge milliseconds.
 */
public class ItemListCache
{
    @SerializedName("t")
    public long timestamp = new Date().getTime();

    @SerializedName("d")
    public long maxAge = 23400000L;

    @SerializedName("l")
    public List<ItemEntry> items = new ArrayList<ItemEntry>();

    public ItemListCache()
    {
    }

    public boolean isExpired()
    {
        return (new Date().getTime() - timestamp) > maxAge;
    }
}
