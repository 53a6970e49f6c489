/*
 * Nullable name, address and mpeV3Type; data class equality treats two nulls as equal.
 */
package com.meltanix.pbase.been

data class BleNameBeen(
    val name: String?,
    val address: String?,
    val mpeV3Type: Int?
)
