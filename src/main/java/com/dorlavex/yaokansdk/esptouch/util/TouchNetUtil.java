/*
 * Parses a colon-separated hex BSSID into one byte per part; for example "ff" becomes 255, stored
 * as byte -1.
 */
package com.dorlavex.yaokansdk.esptouch.util;

public class TouchNetUtil {
    /**
     * "aa:bb:cc:dd:ee:ff" as its six bytes.
     */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }
}
