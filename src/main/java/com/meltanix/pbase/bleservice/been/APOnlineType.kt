package com.meltanix.pbase.bleservice.been

/**
 * The series of a device registered to the account (Equipment.equipmentSeries, createDevice's
 * series).
 */
enum class APOnlineType(val status: String) {
    /**
     * status is the series string; for SLEEP and SLEEPV2 it is not the constant's name.
     */
    SLEEP("MATTRESS"),
    SLEEPV2("SUKE_SLEEP"),
    HUMAN_BODY_SENSOR("HUMAN_BODY_SENSOR"),
    MPE_CHAIR("MPE_CHAIR"),
    MPE_CTOB("MPE_CTOB"),
    MpeV3B5("MpeV3B5"),
    MpeV3B6("MpeV3B6"),
    MpeV2B1("MpeV2B1"),
    MpeV2C5("MpeV2C5"),
    GATEWAY("GATEWAY")
}
