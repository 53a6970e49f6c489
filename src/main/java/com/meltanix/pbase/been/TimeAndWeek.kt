/*
 * Pairs the time and week strings as given, with no parsing or validation.
 */
package com.meltanix.pbase.been

data class TimeAndWeek(
    val time: String,
    val week: String
)
