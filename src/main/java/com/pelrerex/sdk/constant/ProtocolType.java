/*
 * Byte codes naming the protocol a device speaks, numbered 0 to 3.
 */
package com.pelrerex.sdk.constant;

public class ProtocolType {
public final static byte RESTON = 0;
	
	public final static byte SLEEPDOT = 1;
	
	public final static byte TCP_OLD = 2;
	
	public final static byte TCP_NEW = 3;
}
