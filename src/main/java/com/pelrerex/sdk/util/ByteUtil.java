package com.pelrerex.sdk.util;

/**
 * Big-endian conversions (high byte first), the order of the frames' fields and of ByteBuffer.
 */
public class ByteUtil {

	public static byte[] short2byte(short value) {
		// 0x1234 gives {0x12, 0x34}.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static short byte2short(byte[] data, int offset) {
		// Masking stops sign extension, so {0x12, 0x34} gives 0x1234. offset + 1 must lie inside
		// data.
		return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
	}

	public static byte[] int2byte(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static int byte2Int(byte[] data, int offset) {
		return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
				| ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
	}
}
