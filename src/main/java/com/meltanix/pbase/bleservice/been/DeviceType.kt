package com.meltanix.pbase.bleservice.been

/**
 * The kinds of device that can be added (DeviceListActivity's tiles, ConnectTipActivity's guide).
 */
enum class DeviceType(val status: Int) {
    DE_SLEEPBAND(1),
    DE_MPECHAIR(2),
    DE_SLEEPBAND_SUREN(3),
    DE_MPECTB(4),
    DE_MpeV2C5(5),
    DE_MASTER(6),
    DE_HUMAN_BODY_SENSOR(7)
}
