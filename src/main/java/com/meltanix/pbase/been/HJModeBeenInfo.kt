/*
 * Wraps a list of HJModeBeen entries; the var field can be reassigned.
 */
package com.meltanix.pbase.been

data class HJModeBeenInfo(
    var list: List<HJModeBeen>
)
