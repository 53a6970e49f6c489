/*
 * Holds three strings, and copy() makes variants with single fields changed.
 */
package com.meltanix.pbase.been

data class BandTime(
        val beginTime: String,
        val closeTime: String,
        val state: String
)
