/*
 * Outer envelope of every server reply: an error object under e and, on success, the payload as a
 * JSON string under j, which is decoded a second time into the requested type. A reply counts as a
 * success when the error's code is 0.
 */
package com.briritro.carbon.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * A wrapper around the network response.
 */
public class ApiReply
{
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd")
            .disableHtmlEscaping()
            .create();

    @SerializedName("e")
    private ServerError error;

    @SerializedName("j")
    private String json;

    public ApiReply()
    {
    }

    public boolean isSuccess()
    {
        return error.isOk();
    }

    public ServerError getError()
    {
        return error;
    }

    public String getJson()
    {
        return json;
    }
}
