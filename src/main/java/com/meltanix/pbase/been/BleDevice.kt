package com.meltanix.pbase.been

/**
 * 搜索设备的实体类
 */
data class BleDevice(
    val name: String?,
    val rssi: Int?,
    val address: String?,
    val state: Int?,
    val type: Int?,
    val mpeV3Type: Int? = null,

    val blename: String? = null
)
