package com.dorlavex.yk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The payload encoding between the app and the hub, used on MQTT "down/"/"up/" topics and on the
 * soft-AP TCP line. Both modes give standard Base64 on one line, so an encoded payload never holds
 * "{" (that is how BaseManager tells encoded hub replies from JSON ones) nor a line break:
 * <ul>
 * <li>mode 5: text, as its UTF-8 bytes (JSON bodies, hex protocol strings, hub replies);</li>
 * <li>mode 6: a hex string (a learned IR/RF code), as the bytes it spells, half the size.</li>
 * </ul>
 * It is an encoding, not a cipher: it keeps nothing secret. Anything that cannot be encoded or
 * decoded (another mode, bad Base64, odd or non-hex digits in mode 6) gives "", which callers
 * treat as a decode error.
 */
public class YKTools {
    public static final int TEXT = 5;
    public static final int HEX = 6;

    public String encode(int mode, String src) {
        // null gives "", the same as a failure.
        if (src == null) {
            return "";
        }
        byte[] bytes;
        if (mode == TEXT) {
            bytes = src.getBytes(StandardCharsets.UTF_8);
        } else if (mode == HEX) {
            bytes = hexToBytes(src);
            if (bytes == null) {
                return "";
            }
        } else {
            return "";
        }
        // NO_WRAP keeps the output on one line; DEFAULT would break it every 76 characters and
        // split the TCP line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public String decode(int mode, String code) {
        // Another mode gives "" before anything is decoded.
        if (code == null || (mode != TEXT && mode != HEX)) {
            return "";
        }
        byte[] bytes;
        try {
            // trim drops a trailing line break left from the TCP line.
            bytes = Base64.decode(code.trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return "";
        }
        // In mode 5, malformed UTF-8 is replaced with replacement characters rather than thrown.
        return mode == TEXT ? new String(bytes, StandardCharsets.UTF_8) : bytesToHex(bytes);
    }

    private static byte[] hexToBytes(String hex) {
        // An odd length has no whole last byte: "ABC" gives null.
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // For "1F": hi 1, lo 15, so the byte is 0x1F, which is 31.
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    /**
     * Upper-case, as the protocol strings in the SDK are written.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask is needed because byte is signed: 0xF0 is -16, -16 >> 4 is -1, and -1 & 0xF
            // is 15.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        // forDigit gives lower case, so encoding "1f" in mode 6 and decoding it gives back "1F".
        return sb.toString().toUpperCase();
    }
}
