package com.meltanix.pbase.bleservice.been

/**
 * mpeEquipment/getBindStatus: wifiStatus 1 when the band is online, its cloud id, and whether the
 * left and right sides are taken (1).
 */
data class BindStatueBeen(
    val wifiStatus: Int,
    val deviceCiphertextId: String,
    val left: Int,
    val right: Int
)
