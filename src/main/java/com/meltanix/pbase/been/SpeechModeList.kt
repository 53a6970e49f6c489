/*
 * Wraps a list of SpeechModeBeen entries, and equality compares those entries in order.
 */
package com.meltanix.pbase.been

data class SpeechModeList(
    val list: List<SpeechModeBeen>
)
