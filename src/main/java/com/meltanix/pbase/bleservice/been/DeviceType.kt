package com.meltanix.pbase.bleservice.been

/**
 * The kinds of device that can be added (DeviceListActivity's tiles, ConnectTipActivity's guide),
 * numbered as ConnectTipActivity's scans compare them (1 band, 3 beds, 6 chairs 2.0.5).
 */
enum class DeviceType(val status: Int) {
    /**
     * The scans compare status by number, so these values must stay fixed.
     */
    DE_SLEEPBAND(1),
    DE_MPECHAIR(2),
    DE_MPECTB(3),
    DE_MASTER(4),
    DE_SLEEPBAND_SUREN(5),
    DE_MpeV2C5(6),
    DE_HUMAN_BODY_SENSOR(7)
}
