// Stand-in for the maker's utility library (not served by any registry): the encoding of the
// user field ("usr") of a request: Base64 (standard alphabet, padded, one line) of the UTF-8
// bytes. The alphabet has no '_', the separator the app puts between encoded names.
package com.briritro.common.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringCodec {

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
