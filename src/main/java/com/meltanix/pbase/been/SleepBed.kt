/*
 * Groups the readings for one side of a SleepInfoBeen; every field is read-only.
 */
package com.meltanix.pbase.been

data class SleepBed(

    val breathe: Double,
    val grade: Double,
    val heartRate: Double,
    val id: String,
    val snore: Int,
    val state: State
)
