/*
 * Payload of oum and gpm replies, wrapping a single Notice under c.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

public class NoticeReply
{
    @SerializedName("c")
    public Notice notice;

    public NoticeReply()
    {
    }
}
