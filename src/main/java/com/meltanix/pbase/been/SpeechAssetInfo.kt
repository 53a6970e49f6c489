/*
 * Pairs a fixed version string with a list of SpeechAssetBeen that can be replaced wholesale.
 */
package com.meltanix.pbase.been

data class SpeechAssetInfo(
    val version: String,
    var list: List<SpeechAssetBeen>
)
