/*
 * Contract for a device connection manager. It connects by address within a timeout, optionally
 * with a DeviceType, and disconnects. It runs device operations addressed by a main and sub type
 * byte, either asynchronously through an IResultCallback or synchronously returning a
 * CallbackData. It also queries version and info, and registers listeners for results and state.
 * Its operation codes are shorts in the 1000 range, kept apart from the 2000 range declared for
 * monitor operations.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;

public interface IDeviceManager {
	/**
	 * Codes run consecutively from 1000 through 1016 with no gaps.
	 */
	short METHOD_CONNECT=1000;
	short METHOD_LOGIN=1001;
	short METHOD_DEVICE_VERSION_GET=1002;
	short METHOD_DEVICE_INFO_GET=1003;
	short METHOD_UPGRADE=1004;
	short METHOD_UPGRADE_SUMMARY=1005;
	short METHOD_UPGRADE_DETAIL=1006;
	short METHOD_SYNC_TIME=1007;
	short METHOD_DEVICE_OPER=1008;
	short METHOD_BIRTHDAY_SET=1009;
	short METHOD_BIRTHDAY_GET=1010;
	short METHOD_RESTORE_FACTORY_SETTING=1011;
	short METHOD_SET_MTU=1012;
	short METHOD_UNBIND_DEVICE = 1013;
	short METHOD_QUERY_ONLINE_STATE = 1014;
	short METHOD_QUERY_SLEEP_STATE = 1015;
	short METHOD_QUERY_ENVIRONMENT_DATA = 1016;

	
	void connectDevice(String address, int timeout);
	void connectDevice(String address,DeviceType deviceType, int timeout);
	void disconnect();
	
	/**
	 * deviceOper 异步操作设备
	 * @param mainType
	 * @param subType
	 * @param data
	 * @param timeout
	 * @param callback
	 */
	void deviceOper(byte mainType,byte subType, byte[] data, int timeout, IResultCallback callback);
	/**
	 * deviceOper 同步操作设备
	 * @param mainType
	 * @param subType
	 * @param data
	 * @param timeout
	 */
	CallbackData deviceOper(byte mainType,byte subType, byte[] data, int timeout);
	
	
	void getDeviceVersion(int timeout);
	void getDeviceInfo(int timeout);
	
	boolean isConnected();
	void release();
	void registCallBack(IBaseCallback callback);
	void unRegistCallBack(IBaseCallback callback);
	CONNECTION_STATE getConnectionState();
}
