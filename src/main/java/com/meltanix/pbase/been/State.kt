/*
 * Holds a string id and five Int values, none of which is range-checked on construction.
 */
package com.meltanix.pbase.been

data class State(
    val deepSleep: Int,
    val id: String,
    val inBed: Int,
    val lightSleep: Int,
    val outBed: Int,
    val sober: Int
)
