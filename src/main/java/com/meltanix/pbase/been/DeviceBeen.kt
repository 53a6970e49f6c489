/*
 * Six-string device record; state is var, so changing it alters equals and hashCode.
 */
package com.meltanix.pbase.been

data class DeviceBeen(
    val id: String,
    val imgUrl: String,
    val mac: String,
    val name: String,
    val series: String,
    var state: String,
)
