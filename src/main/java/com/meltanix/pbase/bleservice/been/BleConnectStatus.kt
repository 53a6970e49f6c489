package com.meltanix.pbase.bleservice.been

/**
 * Connection states MainBleService reports through BleDataManager's status listeners; the Bind
 * variants are for a connection made to give the device the home Wi-Fi.
 */
enum class BleConnectStatus(val status: Int) {
    /**
     * status is the Int the status listeners receive; codes start at 1.
     */
    ConnectSuccess(1),
    ReConnectSuccess(2),
    BindConnectSuccess(3),
    BindReConnectSuccess(4),
    Disconnected(5)
}
