/*
 * Immutable record of four strings: did, mac, name and rf.
 */
package com.meltanix.pbase.been

data class MasterBeed(
    val did: String, val mac: String,
    val name: String, val rf: String
)
