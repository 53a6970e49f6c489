/*
 * Wraps a read-only List of BP in a property that is also named BP.
 */
package com.meltanix.pbase.been

data class SmartAdaptStateBeen(
    val BP: List<BP>
)
