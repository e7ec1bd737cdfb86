// Stand-in for the vendor library's string codec: Base64 of the UTF-8 bytes.
package com.pritatix.sdk.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringCodec {
    public static String encode(String text) {
        return text == null ? "" : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeAccount(String text) {
        return encode(text);
    }
}
