/*
 * Bundles seven string lists into one value, and the generated equality and copy cover every list.
 */
package com.meltanix.pbase.been

data class SpeechList(
    val direction: List<String>,
    val footlist: List<String>,
    val gearlist: List<String>,
    val gearlists: List<String>,
    val hard: List<String>,
    val headlist: List<String>,
    val soft: List<String>
)
