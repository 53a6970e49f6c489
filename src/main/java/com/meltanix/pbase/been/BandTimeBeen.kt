/*
 * Holds five non-null strings: two states, begin and close times, and mac.
 */
package com.meltanix.pbase.been

data class BandTimeBeen(
    val autoSleepState: String,
    val sleepTimeState: String,
    val beginTime: String,
    val closeTime: String,
    val mac: String
)
