/*
 * Holds four integers keyed by side and end; no range is checked.
 */
package com.meltanix.pbase.been

data class Height(
    val leftFoot: Int,
    val leftHead: Int,
    val rightFoot: Int,
    val rightHead: Int
)
