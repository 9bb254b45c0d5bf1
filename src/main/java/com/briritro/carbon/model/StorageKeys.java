/*
 * Builds a storage key by wrapping the base key in a fixed prefix and suffix, then passing it to
 * StringCodec.encode. Any exception gives null.
 */
package com.briritro.carbon.model;

public class StorageKeys {
    
    private static String PREFIX = "CUHP";
    
    private static String SUFFIX = "CUHS";

    public static String SEPARATOR = "_";
    
    public static String buildKey(String baseKey) {
        String result = null;
        try {
            baseKey = PREFIX + baseKey + SUFFIX;
            result = com.briritro.common.codec.StringCodec.encode(baseKey);
        }
        catch(Exception ex) {
            result = null;
        }
        return result;
    }
}
