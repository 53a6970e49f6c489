/*
 * Holds one sleep device record as immutable strings, except status, which can be reassigned.
 */
package com.meltanix.pbase.been

data class Sleep(
    val createDate: String,
    val id: String,
    val imgUrl: String,
    val mac: String,
    val modificationDate: String,
    val name: String,
    val series: String,
    var status: String
)
