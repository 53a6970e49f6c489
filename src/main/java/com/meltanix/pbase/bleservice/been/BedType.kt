package com.meltanix.pbase.bleservice.been

/**
 * MPEBedBeen.type: one bed, two beds driven apart, or two beds driven together.
 */
enum class BedType(val status: Int) {
    /**
     * Matches the type byte of the status report; 0 means none reported yet.
     */
    SINGLE(1),
    DOUBLE(2),
    DOUBLE_SYN(3)
}
