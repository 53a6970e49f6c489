/*
 * Three connection states, each carrying a fixed byte code of 0, 1 or 2.
 */
package com.pelrerex.sdk.manager;

public enum CONNECTION_STATE {
	CONNECTED((byte)0),
	CONNECTING((byte)1),
	DISCONNECT((byte)2);
	private byte value;
	
	public byte getValue() {
		return value;
	}

	CONNECTION_STATE(byte value){
		this.value=value;
	}
}
