/*
 * Listener told which device manager changed state and what its new state is.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

public interface IConnectionStateCallback {
	/**
	 * 设备状态变化时的回调
	 */
	public void onStateChanged(IDeviceManager master, CONNECTION_STATE connState);
}
