package com.pelrerex.sdk.constant;

public class StatusCode {

    /**
     * can not connect to Device
     */
	public static final short DISCONNECT = -1;
	/**
	 * timeout of request data,peripheral not reply
	 */
	public static final short TIMEOUT = -2;
	/**
	 * failure of request data,peripheral response
	 */
	public static final short FAIL = -3;
	/**
	 * Every failure code is negative and SUCCESS is zero, so a sign test separates them.
	 */
	public static final short PARAMETER_ERROR = -5;

	public static final short SUCCESS = 0;
    /**
     * Bluetooth not enable
     */
	public static final short NOT_ENABLE = -4;
}
