/*
 * Builds the server's http URLs from a host and a port that depends on the environment: DEV uses
 * 9080, BETA 8080 and PROD 80. The host comes from the carbon.server.host system property, with a
 * built-in default. The field names used in request forms also live here.
 */
package com.briritro.carbon.model;

/**
 * Utility functions and constants for the server access URLs.
 */
public class ServerUrls
{
    public static String apiVersionField = "api";
    public static String requestField = "req";

    public static String numberPattern = "^[0-9]+$";
    public static String namePattern = "^[0-9a-zA-Z_-]+$";

    public static String baseUrl(Environment2 env)
    {
        return "http://" + System.getProperty("carbon.server.host", "server.example") + ":" + portFor(env);
    }

    public static String thumbnailUrl(Environment2 env, ThumbnailKey key)
    {
        // For example, ("cover", 64) maps to the path /thumbnails/cover-64.png.
        return baseUrl(env) + "/thumbnails/" + key.name + "-" + key.size + ".png";
    }

    public static String requestUrl(Environment2 env)
    {
        return baseUrl(env) + "/carbon/request";
    }

    private static int portFor(Environment2 env)
    {
        switch (env)
        {
        case DEV:
            return 9080;

        case BETA:
            return 8080;

        case PROD:
            return 80;
        }

        // Any environment not matched above falls back to the DEV port.
        return 9080;
    }

}
