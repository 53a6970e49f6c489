/*
 * Wraps a reassignable list of MpeModeBeen entries in one holder.
 */
package com.meltanix.pbase.been

data class MpeModeBeenInfo(
    var list: List<MpeModeBeen>
)
