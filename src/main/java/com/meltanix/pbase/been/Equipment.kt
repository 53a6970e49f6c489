/*
 * Holds one piece of equipment's identifiers, name and status; only status is var, so it can
 * change after construction.
 */
package com.meltanix.pbase.been

data class Equipment(
    val deviceId: String,
    val equipmentSeries: String,
    val id: String,
    val name: String,
    var status: Int
)
