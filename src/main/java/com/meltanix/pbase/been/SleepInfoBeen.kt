/*
 * Pairs left and right SleepBed readings with startTime and endTime held as Long values.
 */
package com.meltanix.pbase.been

data class SleepInfoBeen(
    val id: String,
    val left: SleepBed,
    val right: SleepBed,
    val startTime: Long,
    val endTime: Long
)
