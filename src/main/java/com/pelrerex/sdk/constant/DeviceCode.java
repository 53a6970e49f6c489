/*
 * Holds device identifier strings in "type-material" form, grouped by product family. P200A is
 * built from DeviceType when the class loads, while the other codes are fixed literals.
 */
package com.pelrerex.sdk.constant;

import com.pelrerex.sdk.manager.DeviceType;

public class DeviceCode {
	
	/**
	 * Joins DeviceType's type and material for P200A with a hyphen, so this value follows whatever
	 * that enum reports.
	 */
	public static final String P200A = DeviceType.DEVICE_TYPE_P200A.getType()+"-"+DeviceType.DEVICE_TYPE_P200A.getMaterial();
	//Z2
	public static final String Z2_9_0 = "9-0";
	//DOT
	public static final String DOT_10_0 = "10-0";
	public static final String DOT_16_0 = "16-0";
	public static final String DOT_17_0 = "17-0";
	//z4
	public static final String Z4_22_3 = "22-3";
	public static final String Z4_22_4 = "22-4";
	//Pillow
	public static final String PILLOW_3_0 = "3-0";
	public static final String PILLOW_3_1 = "3-1";
	public static final String PILLOW_3_2 = "3-2";
	public static final String PILLOW_3_3 = "3-3";
	public static final String PILLOW_3_4 = "3-4";
	public static final String PILLOW_3_5 = "3-5";
	public static final String PILLOW_3_6 = "3-6";
	public static final String PILLOW_34_3 = "34-3";

}
