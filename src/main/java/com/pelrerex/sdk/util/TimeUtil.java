package com.pelrerex.sdk.util;

import java.util.TimeZone;

public class TimeUtil {

	/** The phone's current offset from UTC in hours, daylight saving included (8.0 for UTC+8). */
	public static float getTimeZone() {
		// 3600000 ms per hour; half-hour zones give fractions such as 5.5.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
	}
}
