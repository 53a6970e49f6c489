package com.meltanix.pbase.bleservice.been

/**
 * The device families found in the BLE scan (HomeBleFragment.changeData matches their advertised
 * names) and the two Wi-Fi beds of the guide pages. status is the code carried through
 * connectAddress, BleDataManager.type and the screens; 0 and -1 stand for "none".
 */
enum class BleType(val status: Int) {
    /**
     * The codes travel as plain Ints, so existing numbers must not change; 0 and -1 stay free for
     * none.
     */
    SmartBed(1),
    SmartChair(2),
    HJ008(3),
    LIMOS(4),
    HJ001(5),
    HJ012(6),
    HJ006(7),
    HJ006P(8),
    HC00(9),
    MpeV2C2(10),
    MpeV2C3(11),
    MpeV2C4(12),
    MpeV2C11(13),
    MpeV2C21(14),
    MpeV2C5(15),
    MPECHAIR(16),
    MPEBED(17),
    MPECTB(18),
    MpeV3B1(19),
    MpeV3B5(20),
    MpeV3B6(21),
    MpeV3C1(22),
    MpeV3C5(23),
    MpeV2B1(24),
    MpeV2B2(25),
    MpeV2B5(26),
    MpeV4B1(27),
    SLEEPBAND(28),
    MpeWifi(29),
    MpeWifiV2(30)
}
