/*
 * The JSON body of every request, using short wire names. request picks the operation (lis, oum,
 * gpm or arc), and the other fields are set only where an operation needs them. The numeric fields
 * are boxed, so an unset value stays null.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

public class RequestParams
{
    @SerializedName("req")
    public String request;
    @SerializedName("cid")
    public String archiveId;
    @SerializedName("usr")
    public String user;
    @SerializedName("pvs")
    public String previousVersionName;
    @SerializedName("pvi")
    public Integer previousVersionCode;
    @SerializedName("nvs")
    public String newVersionName;
    @SerializedName("nvi")
    public Integer newVersionCode;
    @SerializedName("lgt")
    public Long loginTime;
    @SerializedName("opvi")
    public Integer oldVersionCode;
}
