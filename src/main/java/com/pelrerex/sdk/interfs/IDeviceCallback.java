/*
 * Combines connection-state and data listening, and exposes an IDeviceManager.
 */
package com.pelrerex.sdk.interfs;

public interface IDeviceCallback extends IConnectionStateCallback,IDataCallback{
	IDeviceManager getMaster();
}
