/*
 * Holds three separate Equipment lists: mattressList, sleepList and bedList.
 */
package com.meltanix.pbase.been

data class DeviceSeriesBeen(
    val mattressList: List<Equipment>,
    val sleepList: List<Equipment>,
    val bedList: List<Equipment>
)
