/*
 * SDK release identifiers; VERSION_CODE packs the name's digits, 3.4.2 → 342.
 */
package com.pelrerex.sdk.constant;

public class SdkVersion {
	public static final String VERSION_NAME="3.4.2";
	
	public static final int VERSION_CODE=342;
}
