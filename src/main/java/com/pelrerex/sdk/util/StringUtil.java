package com.pelrerex.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

	/** Log file names: one file per day. */
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/** Time stamp of each log line. */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	/**
	 * Each octet is 0–255 with no leading zero: "01" and "256" are rejected.
	 */
	private static final Pattern IP = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	/** "<type>-<material>", for example "3-2" (DeviceType.getDeviceType(String)). */
	private static final Pattern DEVICE_CODE = Pattern.compile("^\\d+-\\d+$");

	/**
	 * An address as Android's DhcpInfo and WifiInfo hold it: the first octet in the lowest byte.
	 */
	public static String int2IP(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/** A dotted IPv4 address; null is not one. */
	public static boolean checkIP(String ip) {
		return ip != null && IP.matcher(ip).matches();
	}

	public static boolean checkDeviceCode(String code) {
		return code != null && DEVICE_CODE.matcher(code).matches();
	}
}
