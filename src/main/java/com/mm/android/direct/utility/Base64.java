package com.mm.android.direct.utility;

/**
 * Base64 text of serialized objects kept in SharedPreferences.
 */
public class Base64 {
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String text) {
        // Throws IllegalArgumentException on text that is not valid Base64.
        return java.util.Base64.getDecoder().decode(text);
    }
}
