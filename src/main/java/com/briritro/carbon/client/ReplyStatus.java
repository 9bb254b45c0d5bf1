/*
 * Holds the outcome of one server round trip and is built only through the static factories, so at
 * most one kind of failure is set. A server error is carried as a numeric code. Local failures
 * (connection, JSON, anything else) are flags that leave the code at 0, so isError reports
 * server-side errors only.
 */
package com.briritro.carbon.client;

public class ReplyStatus
{
    public static ReplyStatus fromCode(int errorCode)
    {
        ReplyStatus res = new ReplyStatus();
        res.code = errorCode;
        return res;
    }

    public static ReplyStatus ok()
    {
        return new ReplyStatus();
    }

    public static ReplyStatus connectionError()
    {
        ReplyStatus res = new ReplyStatus();
        res.connectionFailed = true;
        return res;
    }

    public static ReplyStatus jsonError()
    {
        ReplyStatus res = new ReplyStatus();
        res.jsonFailed = true;
        return res;
    }

    public static ReplyStatus unexpectedError()
    {
        ReplyStatus res = new ReplyStatus();
        res.unexpectedFailed = true;
        return res;
    }

    private int code = 0;
    private boolean connectionFailed = false;
    private boolean jsonFailed = false;
    private boolean unexpectedFailed = false;

    // A non-zero code is an error reported by the server
    public boolean isError()
    {
        return code != 0;
    }

    public boolean isVersionProblem()
    {
        // Codes 1 and 9 are the ones ServerError labels as unsupported API and unsupported app
        // version.
        return code == 1 || code == 9;
    }

    public boolean isArchiveInaccessible()
    {
        return code == 8;
    }

    public int getCode()
    {
        return code;
    }

    public boolean isConnectionFailed()
    {
        return connectionFailed;
    }

    public boolean isJsonFailed()
    {
        return jsonFailed;
    }
}
