/*
 * Pairs weekstr text with a select flag; both are var, so they can change in place.
 */
package com.meltanix.pbase.been

data class WeekBeen(
    var weekstr: String,
    var select: Boolean,
)
