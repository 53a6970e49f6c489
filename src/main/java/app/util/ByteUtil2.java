/*
 * Static helpers for checksums, signed and unsigned byte conversions and hex text; PacketBuilder
 * uses checksum and intToBytes for its checksum and length bytes.
 */
package app.util;

/**
 * This class provides functions of byte transform
 * -----------------------------------------------------------------
 */

public class ByteUtil2 {


    /**
     * Returns the byte that brings cmd plus all data bytes to zero modulo 256. For example, cmd
     * 0x01 with data {0x02} sums to 3, which gives 253 (0xFD), and 3 + 253 = 256.
     */
    public static byte checksum(byte cmd, byte[] data) {
        int tmp = cmd;
        for (byte b : data) tmp += b;
        return Integer.valueOf(256 - Integer.valueOf(tmp).byteValue()).byteValue();
    }

    public static int unsignedValue(byte b0) {
        return (b0 & 0xff);
    }

    /**
     * Combines the bytes big-endian, then turns values above 0x8000 negative; {0xFF, 0xFE} gives
     * 65534, which is returned as -2.
     */
    public static int bytesToShort(byte[] bb) {
        int re, i;
        for (i = 0, re = 0; i < bb.length; i++) {
            int n = (bb.length - 1 - i) * 8;
            re += (bb[i] & 0xff) << n;
        }
        return (re > 0x8000) ? re - 0x10000 : re;
    }

    /**
     * Writes the most significant byte first, so 300 becomes {0x00, 0x00, 0x01, 0x2C}.
     */
    public static byte[] intToBytes(int x) {
        byte[] bb = new byte[4];
        for (int i = 0; i < 4; i++) {
            int n = i + 1;
            bb[i] = (byte) ((x >> 32 - n * 8) & 0xff);
        }
        return bb;
    }

    public static byte intToByte(int x) {
        return (byte)(x & 0xff);
    }

    public static int unsignedByteValue(byte b) {
        return b & 0xFF;
    }

    /**
     * Formats {0x01, 0xFF} as "0x01,0xff"; an empty array gives just "0x".
     */
    public static String toHexString(byte[] bb) {
        String text = "0x";
        for (int i=0; i<bb.length; i++) {
            String t = Integer.toHexString(bb[i] &0xff);
            if (t.length() == 1) text += "0";
            text += t;
            if (i < bb.length - 1) text += ",0x";
        }
        return text;
    }

    public static String toHexByte(byte n) {
        String t = Integer.toHexString(n &0xff);
        return (t.length() == 1) ? "0" + t: t;
    }


    /**
     * Same layout with colons and no prefix, so {0x01, 0xFF} gives "01:ff" and an empty array
     * gives "".
     */
    public static String toColonHexString(byte[] bb) {
        String text = "";
        for (int i=0; i<bb.length; i++) {
            String t = Integer.toHexString(bb[i] &0xff);
            if (t.length() == 1) text += "0";
            text += t;
            if (i < bb.length - 1) text += ":";
        }
        return text;
    }

}
