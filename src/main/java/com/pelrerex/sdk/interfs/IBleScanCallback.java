/*
 * Listener notified when a BLE scan starts, stops, and finds a device.
 */
package com.pelrerex.sdk.interfs;

import android.bluetooth.BluetoothDevice;

public interface IBleScanCallback {
	public void onStartScan();
	public void onStopScan();
	/**
	 * 系统搜索到蓝牙设备时的回调
	 */
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) ;
}
