/*
 * Turns a string into its UTF-8 bytes, giving an empty array for null.
 */
package com.dorlavex.yaokansdk.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    public static byte[] getBytesByString(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }
}
